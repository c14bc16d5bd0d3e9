/*
 * Gives all tests in one JVM a single server. The first start launches it and copies its settings
 * into system properties, and later calls return the same instance. synchronized keeps two threads
 * from launching two servers.
 */
package com.ek.emojikeyboard;

import java.io.File;
import java.util.Map;

import stubserver.StubServer;

/**
 * Starts the stand-in server (stubs/data) once per test JVM on a free port and points the
 * keyboard's settings at it. Call before the code under test reads those settings.
 */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer start() {
        if (server == null) {
            try {
                // Port 0 lets the system choose a free port; a failure to start becomes an
                // unchecked exception.
                server = StubServer.start(0, new File("stubs/data"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            for (Map.Entry<String, String> setting : server.settings().entrySet()) {
                System.setProperty(setting.getKey(), setting.getValue());
            }
        }
        return server;
    }
}
