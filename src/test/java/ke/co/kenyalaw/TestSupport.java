package ke.co.kenyalaw;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import ke.co.kenyalaw.utils.Utilities;

/** Helpers for the job tests: a local stand-in for the site, and waiting on the app's threads. */
final class TestSupport {
    static final String CASE_PATH = "/kenyalaw.org/caselaw/cases/view/123/";
    static final String EXPORT_PATH = "/kenyalaw.org/caselaw/cases/export/123/";

    private static final Path STORAGE = Paths.get("target", "external-storage").toAbsolutePath();
    private static final ExecutorService DATABASE_THREAD = Executors.newSingleThreadExecutor();

    private TestSupport() {
    }

    /** Serves the bytes put under each path on 127.0.0.1; any other path answers 404. */
    static final class Site implements AutoCloseable {
        final Map<String, byte[]> pages = new ConcurrentHashMap<>();
        private final HttpServer server;

        Site() throws Exception {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = pages.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            server.start();
        }

        String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    /** The intent MainActivity builds for a tapped case link. */
    static Intent caseIntent(Class<?> screen, String link) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("caseResult", new Gson().toJson(Utilities.generateCaseResult(link)));
    }

    /**
     * Lays out external storage as a device does (Downloads inside it), in one folder for the whole
     * run, as FileProvider keeps the roots it first sees.
     */
    static void deviceStorage() {
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
    }

    /** Runs the main looper until the condition holds; AsyncTasks and downloads run on real threads. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(10);
        }
    }

    /** Waits until every AsyncTask queued so far has finished, its onPostExecute included. */
    static void drainAsyncTasks() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> new Handler(Looper.getMainLooper()).post(() -> done.set(true)));
        waitUntil(done::get);
    }

    /** Waits until the AsyncTasks queued so far have run their background part; the main looper stays paused. */
    static void awaitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
    }

    /** Room forbids queries on the main thread, as the app does. */
    static <T> T offMain(Callable<T> query) throws Exception {
        return DATABASE_THREAD.submit(query).get();
    }
}
