/*
 * Stand-in for the maker's servers (the schema host and the consumer API), which can't be had here.
 * A small HTTP server on this machine's loopback, for the tests and the README's run: the code's
 * hosts are pointed at it by the system property quatalor.server (FillrSchemaConfig.SERVER_PROPERTY),
 * while the hosts the code names stay the defaults. SchemaHandlers and ApiHandlers do the work.
 */
package com.quatalor.stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class StubServer {

    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts the server on the loopback address; port 0 takes a free port.
     */
    public static StubServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SchemaHandlers.register(server);
        ApiHandlers.register(server);
        server.start();
        return new StubServer(server);
    }

    /**
     * The base URL to put in the quatalor.server property.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.getUrl());
    }
}
