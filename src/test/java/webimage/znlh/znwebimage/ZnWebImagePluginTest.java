/*
 * Starts the host activity under Robolectric and calls the urlChannel "download" method through
 * its Flutter engine, expecting the fetched bytes from a local mock server, the error code
 * "download failed" when fetching cannot succeed, and not-implemented for other methods.
 */
package webimage.znlh.znwebimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galravel.hatch.MainActivity;

import example.FlutterHostExample;
import example.FlutterHostExample.Reply;

import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZnWebImagePluginTest {
  @Test
  public void downloadAnswersTheBytesOrTheFailure() throws Exception {
    MainActivity activity = FlutterHostExample.start(new ArrayList<>());
    // Arbitrary bytes; the reply must match them exactly, byte for byte.
    byte[] body = {1, 2, 3, 4};
    // Declared outside the try so the same URL can be reused once its server has closed.
    String url;
    try (MockWebServer server = new MockWebServer()) {
      // Only one response is queued, so only the first download is served.
      server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
      server.start();
      url = server.url("/image.png").toString();
      Reply reply = FlutterHostExample.call(activity.getFlutterEngine(), "urlChannel", "download", url);
      assertArrayEquals(body, (byte[]) reply.value);
    }
    // The server is closed now: the fetch fails.
    Reply failed = FlutterHostExample.call(activity.getFlutterEngine(), "urlChannel", "download", url);
    assertEquals("download failed", failed.code);
    // String.valueOf turns null details into "null", so the assertion fails rather than throwing.
    assertTrue(String.valueOf(failed.details).contains("Failed to connect"));
    // A malformed URL or a non-string argument is answered as a failure too.
    assertEquals("download failed",
        FlutterHostExample.call(activity.getFlutterEngine(), "urlChannel", "download", "not a url").code);
    assertEquals("download failed",
        FlutterHostExample.call(activity.getFlutterEngine(), "urlChannel", "download", 42).code);
    // An unknown method is checked by kind, not code.
    assertEquals("notImplemented",
        FlutterHostExample.call(activity.getFlutterEngine(), "urlChannel", "upload", url).kind);
  }
}
