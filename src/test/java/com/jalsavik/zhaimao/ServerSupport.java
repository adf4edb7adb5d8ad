package com.jalsavik.zhaimao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalsavik.zhaimao.http.ThreadManager;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** The local server, started once per test JVM, and waiting for replies that come through the main looper. */
public final class ServerSupport {
    private static LocalServer server;
    private static int users;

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

    /**
     * Stores a new user id in the app's prefs, as MainActivity2 does after REGISTER, so each test has its own
     * server-side state; returns it.
     */
    public static String signIn() {
        String id = "t" + (++users);
        new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).setId(id);
        return id;
    }

    /**
     * Idles the main looper until the condition holds and no request is in flight; replies arrive on the app's
     * request pool and are posted to the main looper, so a reply still on its way can't change what is asserted.
     */
    public static void waitFor(BooleanSupplier condition) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadManager.getInstance().getExecutorService();
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            long tasks = pool.getTaskCount();
            boolean quiet = pool.getCompletedTaskCount() == tasks; // then every reply has been posted
            shadowOf(Looper.getMainLooper()).idle();
            if (quiet && pool.getTaskCount() == tasks && condition.getAsBoolean()) {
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
