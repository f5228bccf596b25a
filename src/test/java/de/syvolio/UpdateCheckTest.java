/*
 * Runs a local HTTP server that answers the version file with "2" and the file-name file with an
 * apk name. It points the app's update links at that server through settings and launches a
 * registered install. The test expects an update offer. Tapping Update must then hand exactly one
 * request to the DownloadManager, addressed at base plus the served file name.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.phone.Phone;

/** The weekly update check finds a newer version on the update server and offers its download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/latest_version.txt", "2");
        serve(server, "/latest_file.txt", "syvolio-2.apk");
        server.start();
        try {
            // base ends with a slash, so both text files and the download's file name can be
            // appended directly.
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            Context c = RuntimeEnvironment.getApplication();
            Phone phone = new Phone(System.out);
            phone.run(Arrays.asList("setting pref_is_registered true", "setting pref_username_key 0049151000000001",
                    "setting pref_check_newest_version_value_key 7",
                    "setting app_version_checker_link " + base + "latest_version.txt",
                    "setting app_version_checker_file " + base + "latest_file.txt",
                    "setting get_syvolio_apk " + base, "launch", "wait 2"));
            // The served "2" is expected to count as newer than the installed version, so the
            // offer appears.
            assertTrue(phone.show().contains("Update available"));
            phone.run(Arrays.asList("tap Update", "wait 2"));
            DownloadManager downloads = c.getSystemService(DownloadManager.class);
            // Robolectric's DownloadManager shadow records enqueued requests instead of
            // downloading, so count and address can be checked.
            assertEquals(1, shadowOf(downloads).getRequestCount());
            // The expected address is the base setting plus the name from the file-name file: base
            // + "syvolio-2.apk".
            assertEquals(base + "syvolio-2.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Registers a handler on the path that always answers 200 with the fixed body. HttpServer
     * contexts match by prefix, so paths below it get the same answer.
     */
    static void serve(HttpServer server, String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length counts the encoded UTF-8 bytes, not characters, so a body with non-ASCII
            // characters is sent whole.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }
}
