package com.dortevel.master;

import java.io.IOException;

import server.StubServer;

/** One stand-in server for the whole test run: the app reads server.url once per class loader. */
final class TestServer {
    private static StubServer server;

    static synchronized StubServer get() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("server.url", server.url());
        }
        return server;
    }

    static boolean received(String route) {
        synchronized (server) {
            for (StubServer.Request request : server.received) {
                if (request.route.equals(route)) {
                    return true;
                }
            }
            return false;
        }
    }
}
