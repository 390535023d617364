package com.apps.blouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.apps.utils.JsonParser;

import contentserver.ContentServer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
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

    /** Holds back the app's background tasks (AsyncTask's serial queue) until the returned latch counts down. */
    static CountDownLatch holdTasks() throws InterruptedException {
        CountDownLatch running = new CountDownLatch(1), hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            running.countDown();
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        running.await();
        return hold;
    }

    /** Waits, without running the main looper, until the background tasks queued so far are done. */
    static void awaitTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
    }

    /**
     * Lets the list ask for its next page and lets that page's task run in the background alone:
     * the shown adapter must not change until the main thread takes the page.
     */
    static void nextPageReachesTheListOnTheMainThread(RecyclerView rows) throws Exception {
        CountDownLatch hold = holdTasks();
        rows.scrollBy(0, rows.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        int shown = rows.getAdapter().getItemCount();
        hold.countDown();
        awaitTasks();
        assertEquals(shown, rows.getAdapter().getItemCount());
        idleUntil(() -> rows.getAdapter().getItemCount() > shown);
    }

    /** Sends every connection to a closed port, as when the server cannot be reached; returns the selector to restore. */
    static ProxySelector unreachable() {
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return direct;
    }
}
