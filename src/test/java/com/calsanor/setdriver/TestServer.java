package com.calsanor.setdriver;

import android.os.Looper;

import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.news.NewLogic;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once per JVM on the port that server_url names, and lets a test
 * wait for the app's calls to it to come back on the main thread.
 */
public final class TestServer {
    private static StubServer server;

    public static synchronized StubServer get() {
        if (server == null) {
            String url = App.APP.getString(R.string.server_url);
            server = StubServer.start(Integer.parseInt(url.replaceAll(".*:(\\d+).*", "$1")));
        }
        // The hub offers news not seen yet in a dialog; outside the news tests (which clear
        // NewLogic's list after this) the served news count as seen.
        try {
            // This runs on every call, not only the first start, so news added to the server later
            // also counts as seen. Any IOException is rethrown unchecked, so callers need not
            // declare it.
            NewLogic.INSTANCE.addIds(API.get().getNews(new HashMap<>()).execute().body().getNews());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return server;
    }

    /** Runs the main looper until the app's calls have come back and nothing is left to do. */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 3000;
        // Stops after 8 idle checks in a row, 25 ms apart (about 200 ms of quiet), or after 3 s in
        // all. An interrupt ends the wait early.
        for (int quiet = 0; quiet < 8 && System.currentTimeMillis() < end; ) {
            looper.idle();
            try {
                TimeUnit.MILLISECONDS.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
            // Any new work found resets the quiet count to 0.
            quiet = looper.isIdle() ? quiet + 1 : 0;
        }
        // Runs whatever was posted after the last check.
        looper.idle();
    }
}
