package com.jalsavik.zhaimao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** The local server, started once per test JVM, and waiting for replies that come through the main looper. */
public final class ServerSupport {
    private static LocalServer server;

    private ServerSupport() {
    }

    /** Call from @Before, before AppConfig is first used, so the app talks to this server. */
    public static synchronized LocalServer server() {
        if (server == null) {
            try {
                server = LocalServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("zhaimao.url", server.url());
        }
        return server;
    }

    /** Idles the main looper until the condition holds; replies arrive on an executor thread. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
