/*
 * Exercises the media plugin over its method channel inside the example host activity: path
 * lookup, video conversion, picking and image download. Calls that answer at once go through
 * FlutterHostExample.call. Calls whose answer waits on a permission request or a picker result go
 * through send, and await then pumps the main looper until the Reply leaves "no reply". Test media
 * is made by ffmpeg in a temporary folder, so ffmpeg must be on the path. Outputs are checked by
 * their file signatures, not by decoding them.
 */
package com.solmeren.cpt_flu_media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.galravel.hatch.MainActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

import example.FlutterHostExample;
import example.FlutterHostExample.Reply;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ZnFluUiPickerPluginTest {
  static final String CH = "cpt_flu_media";
  /**
   * The two storage permissions the picker and download calls ask for; the tests grant or refuse
   * them together.
   */
  static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * JUnit builds one instance per test, so each test gets its own host activity and engine.
   */
  final MainActivity activity = FlutterHostExample.start(new ArrayList<>());

  Reply call(String method, Object args) {
    return FlutterHostExample.call(activity.getFlutterEngine(), CH, method, args);
  }

  /** Delivers a call whose answer waits for a later event (a permission or picker answer). */
  Reply send(String method, Object args) {
    Reply reply = new Reply();
    // The handler gets a Result that fills this Reply whenever it answers, so a later answer is
    // seen by await. error records only the kind; its code and message are dropped.
    activity.getFlutterEngine().dispatch(CH, new MethodCall(method, args), new MethodChannel.Result() {
      public void success(Object value) {
        reply.value = value;
        reply.kind = "success";
      }

      public void error(String code, String message, Object details) {
        reply.kind = "error";
      }

      public void notImplemented() {
        reply.kind = "notImplemented";
      }
    });
    return reply;
  }

  static void await(Reply reply) throws InterruptedException {
    // Runs up to 3000 rounds of 10 ms, about 30 s, and stops early once any answer kind is set. On
    // timeout it returns quietly and leaves the caller's assertion to fail.
    for (int i = 0; i < 3000 && reply.kind.equals("no reply"); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  void answerPermissions(boolean grant, String... permissions) {
    // The permission library makes its request through a fragment found by its TAG. Calling that
    // fragment's result method directly plays the user's choice.
    RxPermissions.RequestFragment fragment = (RxPermissions.RequestFragment)
        activity.getFragmentManager().findFragmentByTag(RxPermissions.TAG);
    if (grant) {
      // Granted permissions are also recorded on the application, so later permission checks agree
      // with the callback.
      shadowOf(activity.getApplication()).grantPermissions(permissions);
    }
    int[] results = new int[permissions.length];
    // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED.
    Arrays.fill(results, grant ? 0 : -1);
    fragment.onRequestPermissionsResult(42, permissions, results);
  }

  /** A one-second clip, or a still when the name ends in .jpg, made by ffmpeg. */
  File clip(String name) throws Exception {
    File file = new File(tmp.getRoot(), name);
    // A .jpg gets a single frame. Any other name gets a one-second mpeg4 stream, with ffmpeg
    // choosing the container from the extension.
    String[] out = name.endsWith(".jpg") ? new String[] {"-frames:v", "1"} : new String[] {"-t", "1", "-c:v", "mpeg4"};
    // The lavfi testsrc source draws a 64×48 test pattern at 10 frames a second, so no input file
    // is needed.
    List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10"));
    cmd.addAll(Arrays.asList(out));
    cmd.add(file.getPath());
    // inheritIO puts ffmpeg's errors in the test output, and a non-zero exit fails the test.
    assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    return file;
  }

  static void assertMp4(String path) throws Exception {
    assertTrue(path, path.endsWith(".mp4"));
    // Bytes 4 to 7 of an MP4 file hold the type of its first box, which must be ftyp.
    byte[] head = Arrays.copyOfRange(Files.readAllBytes(new File(path).toPath()), 4, 8);
    assertEquals("ftyp", new String(head, "US-ASCII"));
  }

  @Test
  public void platformVersionAndUnknownMethod() {
    assertEquals("Android 15", call("getPlatformVersion", null).value);
    assertEquals("notImplemented", call("nothing", null).kind);
  }

  /** The MediaStore's provider, as far as a path lookup needs it. */
  public static class Media extends ContentProvider {
    public boolean onCreate() { return true; }
    /**
     * Answers one row under whatever projection column was asked, holding a DCIM path built from
     * the URI's last segment; segment 7 gives v7.mp4.
     */
    public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
      MatrixCursor cursor = new MatrixCursor(projection);
      cursor.addRow(new Object[] {"/storage/emulated/0/DCIM/v" + uri.getLastPathSegment() + ".mp4"});
      return cursor;
    }
    public String getType(Uri uri) { return null; }
    public Uri insert(Uri uri, ContentValues values) { return null; }
    public int delete(Uri uri, String s, String[] a) { return 0; }
    public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
  }

  @Test
  public void getAbsolutePath() {
    Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    // A file URI answers its decoded path, with %20 turned back into a space.
    assertEquals("/sdcard/a b.mp4", call("getAbsolutePath", Collections.singletonMap("uri", "file:///sdcard/a%20b.mp4")).value);
    assertEquals("/storage/emulated/0/DCIM/v7.mp4",
        call("getAbsolutePath", Collections.singletonMap("uri", "content://media/external/video/media/7")).value);
    // no provider answers, and no uri at all
    assertEquals("", call("getAbsolutePath", Collections.singletonMap("uri", "content://nobody/1")).value);
    assertEquals("", call("getAbsolutePath", Collections.emptyMap()).value);
  }

  @Test
  public void convertVideoToMp4() throws Exception {
    // assetId is a plain file path here. The answer is a map whose path names the converted file.
    Reply reply = call("convertVideoToMp4", Collections.singletonMap("assetId", clip("clip.avi").getPath()));
    String path = (String) ((Map<?, ?>) reply.value).get("path");
    // The output goes under a znlhzl/jishou folder, named as digits, an underscore and the
    // source's base name with .mp4.
    assertTrue(path, path.matches(".*/znlhzl/jishou/\\d+_clip\\.mp4"));
    assertMp4(path);

    // Not a video: FFmpeg fails, and no output path is answered.
    File bad = tmp.newFile("bad.avi");
    reply = call("convertVideoToMp4", Collections.singletonMap("assetId", bad.getPath()));
    assertTrue(((Map<?, ?>) reply.value).containsKey("path"));
    assertNull(((Map<?, ?>) reply.value).get("path"));
  }

  @Test
  public void pickVideos() throws Exception {
    // Both storage permissions and the camera are granted up front, so no permission request
    // appears and the picker starts at once.
    shadowOf(activity.getApplication()).grantPermissions(STORAGE);
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    Reply reply = send("pickVideos", Collections.singletonList(2));
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
    assertEquals("video/*", picker.getType());
    // The requested count of 2 is passed on as the picker's maximum.
    assertEquals(2, picker.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));
    // The user backs out of the picker: the call answers null, then picks on a second call.
    assertTrue(activity.getFlutterEngine().onActivityResult(ZnFluUiPickerPlugin.REQUEST_CODE_VEDIO_CHOOSE, Activity.RESULT_CANCELED, null));
    assertEquals("success", reply.kind);
    assertNull(reply.value);
    reply = send("pickVideos", Collections.singletonList(2));

    // The user picks two clips, as -Dpicked does in the example.
    System.setProperty("picked", clip("a.avi").getPath() + "," + clip("b.mov").getPath());
    try {
      // The example host answers the pending picker with the paths in the picked property. The
      // property is cleared in finally so no later test sees it.
      FlutterHostExample.answerPicker(activity);
    } finally {
      System.clearProperty("picked");
    }
    await(reply);

    List<?> entries = (List<?>) reply.value;
    assertEquals(2, entries.size());
    for (Object entry : entries) {
      Map<?, ?> map = (Map<?, ?>) entry;
      // Each pick answers a map whose sourcePath is a converted MP4, even for the .avi and .mov
      // inputs, and whose thumbPath is a JPEG starting FF D8.
      assertMp4((String) map.get("sourcePath"));
      byte[] thumb = Files.readAllBytes(new File((String) map.get("thumbPath")).toPath());
      assertEquals((byte) 0xFF, thumb[0]);
      assertEquals((byte) 0xD8, thumb[1]);
    }
  }

  @Test
  public void pickVideosRefusedAnswersNull() throws Exception {
    Reply reply = send("pickVideos", Collections.singletonList(3));
    // All three permissions are refused through the request fragment.
    answerPermissions(false, STORAGE[0], STORAGE[1], Manifest.permission.CAMERA);
    await(reply);
    assertEquals("success", reply.kind);
    assertNull(reply.value);
    // The first started activity is the permission request. None follows it, so the picker was
    // never opened.
    shadowOf(activity).getNextStartedActivityForResult(); // the permission dialog
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
  }

  @Test
  public void downloadImage() throws Exception {
    byte[] jpg = Files.readAllBytes(clip("p.jpg").toPath());
    MockWebServer server = new MockWebServer();
    // The first request gets the JPEG bytes and the second a 404.
    server.enqueue(new MockResponse().setBody(new Buffer().write(jpg)));
    server.enqueue(new MockResponse().setResponseCode(404));
    server.start();
    // The saved image is expected at row 1 of the external images table. Writes to that URI are
    // captured in written.
    Uri saved = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
    ByteArrayOutputStream written = new ByteArrayOutputStream();
    ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
    resolver.registerOutputStream(saved, written);

    Reply reply = send("downloadImage", Collections.singletonMap("relativeUrl", server.url("/a.jpg").toString()));
    answerPermissions(true, STORAGE);
    await(reply);
    assertEquals(saved.toString(), reply.value);
    assertArrayEquals(jpg, written.toByteArray());
    // The insert marks the picture pending (IS_PENDING 1) under Pictures/znlh, and a later update
    // sets IS_PENDING back to 0.
    ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
    assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
    assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("IMG_\\d+\\.jpg"));
    assertEquals("Pictures/znlh", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
    assertEquals(1, (int) values.getAsInteger(MediaStore.Images.Media.IS_PENDING));
    assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.Images.Media.IS_PENDING));

    // With storage already granted, the failed download is answered through call with an empty
    // string.
    assertEquals("", call("downloadImage", Collections.singletonMap("relativeUrl", server.url("/gone.jpg").toString())).value);
    server.shutdown();
  }
}
