/*
 * Part of the stand-in server (see StubServer): placeholder, filled by a later change.
 */
package com.quatalor.stubserver;

import com.sun.net.httpserver.HttpServer;

final class ApiHandlers {

    private ApiHandlers() {
    }

    static void register(HttpServer server) {
    }
}
