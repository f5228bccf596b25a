/*
 * Serves a version file from a local HTTP server that counts its requests, registers the install
 * through settings and launches three times. The first launch asks once and shows no update. The
 * second launch, within the interval, asks nothing. After the last check time is set back eight
 * days, the third launch asks again.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.cytelin.secom.SeComPrefs;
import standin.phone.Phone;

/** The installed version shows nothing, and the server is asked again only after the interval. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckIntervalTest {

    @Test
    public void sameVersionShowsNothingAndChecksOncePerInterval() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the checker link.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/latest_version.txt", exchange -> {
            asked.incrementAndGet();
            // The declared length of 1 matches the single byte '1' written next. The test expects
            // this version to bring no offer.
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('1');
            exchange.close();
        });
        server.start();
        try {
            Context c = RuntimeEnvironment.getApplication();
            Phone phone = new Phone(System.out);
            phone.run(Arrays.asList("setting pref_is_registered true", "setting pref_username_key 0049151000000001",
                    "setting pref_check_newest_version_value_key 7",
                    "setting app_version_checker_link http://127.0.0.1:" + server.getAddress().getPort() + "/latest_version.txt",
                    "launch", "wait 3"));
            assertEquals(1, asked.get());
            assertFalse(phone.show().contains("Update available"));
            // Not even a toast may appear, so a version that is not newer is not reported at all.
            assertEquals(0, ShadowToast.shownToastCount());
            phone.run(Arrays.asList("launch", "wait 3"));
            // Still 1: a launch within the interval must not ask the server.
            assertEquals(1, asked.get());
            // Eight days of 86400000 ms each lie past the interval of 7 set above, so the next
            // launch must check again.
            SeComPrefs.setLongRes(c, R.string.newest_version_check_time_key, System.currentTimeMillis() - 8 * 86400000L);
            phone.run(Arrays.asList("launch", "wait 3"));
            assertEquals(2, asked.get());
        } finally {
            // stop(0) ends the server without a grace period, and the finally block does this even
            // when an assertion fails.
            server.stop(0);
        }
    }
}
