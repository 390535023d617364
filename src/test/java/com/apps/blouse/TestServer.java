package com.apps.blouse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.apps.utils.JsonParser;

import contentserver.ContentServer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the content-server replacement in stubs/server for the tests, and waits on the app. */
final class TestServer {

    private TestServer() {
    }

    /** Starts the server once per JVM, on the port of app.base.url, with a fresh data folder. */
    static synchronized void start() throws Exception {
        if (System.getProperty("contentserver.started") != null) {
            return;
        }
        URI base = URI.create(System.getProperty("app.base.url"));
        ContentServer.start(base.getPort(), Files.createTempDirectory("contentserver"));
        System.setProperty("contentserver.started", "yes");
    }

    /** The records the server answers to this URL now (its "FUNDRIVE_APP" array). */
    static JSONArray answer(String url) throws Exception {
        return new JSONObject(JsonParser.fetchUrl(url)).getJSONArray("FUNDRIVE_APP");
    }

    /** The first record the server answers to this URL with the password POSTed as a form field. */
    static JSONObject answerWithPassword(String url, String password) throws Exception {
        return JsonParser.makeHttpRequest(url, "POST", List.of(new BasicNameValuePair("password", password)))
                .getJSONArray("FUNDRIVE_APP").getJSONObject(0);
    }

    /** Runs the main looper in 50 ms steps (background tasks run on real threads) until done holds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
