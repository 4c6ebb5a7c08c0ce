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

    /** Whether a request of the route came, with these parameters (name, value, name, value...) when given. */
    static boolean received(String route, String... params) {
        synchronized (server) {
            for (StubServer.Request request : server.received) {
                boolean match = request.route.equals(route);
                for (int i = 0; match && i < params.length; i += 2) {
                    match = params[i + 1].equals(request.get(params[i]));
                }
                if (match) {
                    return true;
                }
            }
            return false;
        }
    }
}
