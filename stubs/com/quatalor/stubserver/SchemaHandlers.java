/*
 * Part of the stand-in server (see StubServer): the schema host. GET /v5/fillr-schema[-<lang>].xsd.gz
 * (the path FillrSchemaConfig.getEndPoint gives) answers with the schema shipped with the main code
 * (src/main/res/raw/fillr_schema.xsd, read from the working directory, the project root), the same
 * for every language, gzip-compressed with "Content-Encoding: gzip" and an ETag made from its bytes;
 * a request whose If-None-Match holds that ETag gets 304 Not Modified.
 */
package com.quatalor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPOutputStream;

final class SchemaHandlers {

    static final String SCHEMA_FILE = "src/main/res/raw/fillr_schema.xsd";

    private SchemaHandlers() {
    }

    static void register(HttpServer server) {
        server.createContext("/v5/fillr-schema", SchemaHandlers::schema);
    }

    private static void schema(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())
                    || !exchange.getRequestURI().getPath().matches("/v5/fillr-schema(-[A-Za-z_]+)?\\.xsd\\.gz")) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
                return;
            }
            byte[] schema = Files.readAllBytes(Paths.get(SCHEMA_FILE));
            String etag = '"' + new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(schema)).toString(16) + '"';
            exchange.getResponseHeaders().set("ETag", etag);
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_MODIFIED, -1);
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(body)) {
                gzip.write(schema);
            }
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.size());
            try (OutputStream out = exchange.getResponseBody()) {
                body.writeTo(out);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }
}
