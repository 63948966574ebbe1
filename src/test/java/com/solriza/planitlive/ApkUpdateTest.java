/*
 * Drives MainActivity's planit/apk_update channel under Robolectric against a local JDK
 * HttpServer. downloadApk receives the part URLs and an expected total length, and the helper
 * pumps the main looper until an answer lands. The tests then check the joined file, the last
 * progress call to Dart, the install intent through the file provider, and the error answers. Each
 * test instance starts its own server on a free port and stops it afterwards.
 */
package com.solriza.planitlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {
    /**
     * Fields initialise in order, so the server exists before base reads its port; port 0 lets the
     * OS pick a free one.
     */
    private final HttpServer server = startServer();
    private final String base = "http://127.0.0.1:" + server.getAddress().getPort();
    /**
     * setup() takes the activity through create, start and resume, so its engine and channels
     * exist before any call.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final DartExecutor dart = main.getFlutterEngine().getDartExecutor();

    /** Serves /part1 and /part2, 40000 bytes each; anything else is 404. */
    private static HttpServer startServer() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                byte[] body = new byte[40_000];
                // Part one is filled with 1 and every other path with 2, so the test can tell
                // which half of the file came from which part.
                java.util.Arrays.fill(body, (byte) (path.equals("/part1") ? 1 : 2));
                boolean found = path.equals("/part1") || path.equals("/part2");
                // A length of -1 sends headers with no body for the 404, while 200 declares a
                // fixed 40000-byte body.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                if (found) exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            return server;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Calls downloadApk and runs the main looper until the answer arrives there. */
    private Answer download(int length, String... paths) throws InterruptedException {
        List<String> urls = new java.util.ArrayList<>();
        for (String path : paths) urls.add(base + path);
        Answer answer = new Answer();
        dart.invokeMethod("planit/apk_update", "downloadApk", Map.of("urls", urls, "length", length), answer);
        // Polls up to 1000 rounds of 10 ms, about ten seconds, idling the looper each round so a
        // posted answer can run; on timeout both fields stay null and the caller's assertions
        // fail.
        for (int i = 0; i < 1000 && answer.value == null && answer.error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    @Test
    public void downloadsBothPartsWithProgressThenInstallsThroughTheProvider() throws Exception {
        // The expected length is 80000, the two 40000-byte parts together.
        Answer answer = download(80_000, "/part1", "/part2");
        File apk = new File((String) answer.value);
        byte[] bytes = Files.readAllBytes(apk.toPath());
        assertEquals(80_000, bytes.length);
        // Bytes 0 and 39999 are part one's ends and 40000 and 79999 part two's, which proves the
        // parts were joined in order.
        assertTrue(bytes[0] == 1 && bytes[39_999] == 1 && bytes[40_000] == 2 && bytes[79_999] == 2);
        List<MethodCall> calls = dart.callsToDart("planit/apk_update");
        MethodCall last = calls.get(calls.size() - 1);
        assertEquals("onApkDownloadProgress", last.method);
        // The final progress call reports 1.0, the whole download.
        assertEquals(1.0, last.arguments);

        dart.invokeMethod("planit/apk_update", "installApk", Map.of("path", apk.getPath()), new Answer());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The file is handed to the installer as a content URI under the app's file provider
        // authority, not as a file path.
        assertEquals("content://com.solriza.planitlive.fileprovider/apk/" + apk.getName(), intent.getData().toString());
    }

    @Test
    public void wrongLengthAndHttpErrorsAnswerErrors() throws Exception {
        Answer wrongLength = download(50_000, "/part1");
        assertEquals("DOWNLOAD_FAILED", wrongLength.error);
        // A single 40000-byte part against an expected 50000 fails the size check.
        assertEquals("Size mismatch: got 40000, expected 50000", wrongLength.message);
        // The first part downloads, but /missing gets 404, and the server's status surfaces as the
        // message.
        Answer missing = download(40_000, "/part1", "/missing");
        assertEquals("HTTP 404", missing.message);
    }
}
