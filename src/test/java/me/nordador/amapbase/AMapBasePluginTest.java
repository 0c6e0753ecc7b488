/*
 * Tests the map plug-in over its channel and also calls its cluster, polygon, moving-point and
 * marker-animation classes directly. call wraps options as {"clusterOptions": ...}, and map()
 * obtains the AMap through a getCenterLnglat call. field reads private state by reflection. drawn
 * polls an overlay's live marker list while giving its worker threads looper time and real time.
 * Each test gets a new instance, so each test starts its own host.
 */
package me.nordador.amapbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.RotateAnimation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearchQuery;
import com.galravel.hatch.MainActivity;

import example.FlutterHostExample;
import example.FlutterHostExample.Reply;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nordador.amapbase.cluster.Cluster;
import me.nordador.amapbase.cluster.ClusterItem;
import me.nordador.amapbase.cluster.ClusterOverlay;
import me.nordador.amapbase.cluster.DeviceClusterOverlay;
import me.nordador.amapbase.cluster.RegionItem;
import me.nordador.amapbase.common.CommonKt;
import me.nordador.amapbase.map.ClusterHandler;
import me.nordador.amapbase.map.CustomMovingPointOverLay;
import me.nordador.amapbase.map.GetCenterLnglat;
import me.nordador.amapbase.map.MarkerAnimation;
import me.nordador.amapbase.map.UnifiedMarkerOptions;
import me.nordador.amapbase.map.ZNPolygonOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Under Robolectric the map has no GL surface: its camera stays at zoom 10 over Beijing and its
 * visible region is all zeros, so only items at (0,0) count as on screen and get clustered.
 */
@RunWith(RobolectricTestRunner.class)
public class AMapBasePluginTest {
  static final String CHANNEL = "me.nordador/map";
  /**
   * JUnit makes one instance per test method, so this initializer starts a fresh app for each
   * test.
   */
  final MainActivity activity = FlutterHostExample.start(new ArrayList<>());

  Reply call(String method, Map<String, String> clusterOptions) {
    return FlutterHostExample.call(activity.getFlutterEngine(), CHANNEL, method,
        clusterOptions == null ? null : Collections.singletonMap("clusterOptions", clusterOptions));
  }

  AMap map() {
    // Made for its side effect: after it, the map is read from GetCenterLnglat.INSTANCE.
    call("map#getCenterLnglat", null);
    return GetCenterLnglat.INSTANCE.map;
  }

  static Object field(Object target, Class<?> type, String name) throws Exception {
    // getDeclaredField searches only the given class, so the caller names the class that declares
    // the field, such as ScaleAnimation.
    Field f = type.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(target);
  }

  /** The overlay's markers once its worker threads have had a second and drawn the given number. */
  @SuppressWarnings("unchecked")
  static List<Marker> drawn(ClusterOverlay overlay, int count) throws Exception {
    // The overlay's own list, not a copy, so its size changes as the workers draw.
    List<Marker> markers = (List<Marker>) field(overlay, ClusterOverlay.class, "mAddMarkers");
    // At least 10 rounds even when the count already matches, so a late extra marker is still
    // caught. At most 100 rounds of 100 ms looper time plus 20 ms sleep.
    for (int i = 0; i < 100 && (i < 10 || markers.size() != count); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(20);
    }
    assertEquals(count, markers.size());
    return new ArrayList<>(markers);
  }

  static int clusterCount(Marker marker) {
    return ((Cluster) marker.getObject()).getClusterItems().size();
  }

  @Test
  public void centerAndZoomAnswerTheCamera() {
    Reply center = call("map#getCenterLnglat", null);
    AMap map = GetCenterLnglat.INSTANCE.map;
    // The reply is the camera target in toFieldJson form.
    assertEquals(CommonKt.toFieldJson(map.getCameraPosition().target), center.value);

    Map<?, ?> zoom = (Map<?, ?>) call("map#getZoomScaleZoomLevel", null).value;
    assertEquals(10f, zoom.get("zoomLevel"));
    assertEquals(map.getScalePerPixel(), zoom.get("zoomScale"));
    // A TreeMap fixes the key order, so the printed map can be compared as text.
    assertEquals("{origin={x=0.0, y=0.0}, size={width=0.0, height=0.0}}",
        new java.util.TreeMap<>((Map<?, ?>) zoom.get("visibleRect")).toString());
    assertTrue(((String) zoom.get("visibleRegion")).contains("\"southwest\":{\"latitude\":0.0,\"longitude\":0.0}"));
    // An unhandled method name answers notImplemented.
    assertEquals("notImplemented", call("map#zoom", null).kind);
  }

  @Test
  public void clusterMarkerListReclustersAndDestroys() throws Exception {
    Map<String, String> options = new HashMap<>();
    // a and b sit at (0,0), written once as integers and once as decimals; c at (1,1) lies outside
    // the all-zero visible region. The result is one marker holding two items.
    options.put("markerList", "[{\"uuid\":\"a\",\"latitude\":0,\"longitude\":0},"
        + "{\"uuid\":\"b\",\"latitude\":0.0,\"longitude\":0.0},{\"uuid\":\"c\",\"latitude\":1,\"longitude\":1}]");
    assertEquals("success \"调用成功\"", call("map#cluster", options).toString());
    ClusterOverlay overlay = ClusterHandler.INSTANCE.mClusterOverlay;
    Marker first = drawn(overlay, 1).get(0);
    List<ClusterItem> items = ((Cluster) first.getObject()).getClusterItems();
    // Items keep list order, a before b.
    assertEquals(Arrays.asList("a", "b"),
        Arrays.asList(((RegionItem) items.get(0)).getmUuid(), ((RegionItem) items.get(1)).getmUuid()));

    // A finished camera change makes the overlay cluster again.
    overlay.onCameraChangeFinish(ClusterHandler.INSTANCE.map.getCameraPosition());
    Marker second = first;
    // Up to 20 rounds until a marker object other than the first is drawn.
    for (int i = 0; i < 20 && second == first; i++) {
      second = drawn(overlay, 1).get(0);
    }
    assertNotSame(first, second);
    assertEquals(2, clusterCount(second));

    // type "2" tears the overlay down, and that removes its drawn marker.
    assertEquals("success \"调用成功\"", call("map#cluster", Collections.singletonMap("type", "2")).toString());
    assertTrue(second.isRemoved());
  }

  @Test
  public void clusterFileReadsUpToFirstEmptyLine() throws Exception {
    File file = File.createTempFile("cluster", ".json");
    // Two items on two lines, an empty line, then a third item after it.
    Files.write(file.toPath(), ("[{\"latitude\":0,\"longitude\":0},\n{\"latitude\":0,\"longitude\":0}]\n"
        + "\n[{\"latitude\":0,\"longitude\":0}]\n").getBytes("UTF-8"));
    Map<String, String> options = new HashMap<>();
    // type "1" with a file path builds a DeviceClusterOverlay.
    options.put("type", "1");
    options.put("filePath", file.getPath());
    assertEquals("success \"调用成功\"", call("map#cluster", options).toString());
    ClusterOverlay overlay = ClusterHandler.INSTANCE.mClusterOverlay;
    assertTrue(overlay instanceof DeviceClusterOverlay);
    // Only the two items before the empty line are read, so the cluster counts 2, not 3.
    assertEquals(2, clusterCount(drawn(overlay, 1).get(0)));

    options.put("filePath", file.getPath() + ".missing");
    // A missing file answers success with the no-data message and leaves the current overlay in
    // place.
    assertEquals("success \"没有数据\"", call("map#cluster", options).toString());
    assertSame(overlay, ClusterHandler.INSTANCE.mClusterOverlay);

    options.put("filePath", file.getPath());
    // A truncated array and an object in place of an array must each answer error.
    for (String text : new String[] {"[{\"latitude\":", "{\"latitude\":0}"}) {
      Files.write(file.toPath(), text.getBytes("UTF-8"));
      assertEquals("error", call("map#cluster", options).kind);
    }
  }

  @Test
  public void districtSearchSurvivesRefusedSearchAndEmptyResult() {
    // fillColor has no "#" while storkeColor already has one; storkeColor is spelled as the class
    // names it.
    ZNPolygonOptions polygon = CommonKt.getGson().fromJson("{\"districts\":\"朝阳区\",\"fillColor\":\"80FF0000\","
        + "\"storkeColor\":\"#0000FF\"}", ZNPolygonOptions.class);
    AMap map = map();
    // Withdrawing consent makes the search refused; the test passes if neither this nor the empty
    // result below throws.
    ServiceSettings.updatePrivacyAgree(activity, false);
    polygon.districtSearch(activity, map);
    DistrictResult empty = new DistrictResult(new DistrictSearchQuery(), new ArrayList<>());
    empty.setAMapException(new AMapException());
    polygon.onDistrictSearched(empty);
  }

  @Test
  public void singleScaleGivesTheOldMarkerItsOwnIcon() throws Exception {
    List<ClusterItem> items = new ArrayList<>();
    List<Marker> markers = new ArrayList<>();
    ClusterOverlay overlay = null;
    // Two rounds, red and then blue, each drawing one single-item cluster.
    for (int color : new int[] {Color.RED, Color.BLUE}) {
      Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(color);
      // The new item goes to the front, so in the second round items is blue then red.
      items.add(0, new RegionItem(new LatLng(0, 0), "", new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap))));
      if (overlay == null) {
        overlay = new ClusterOverlay(map(), items, activity, null, "1.5", "19", false);
      } else {
        // Removing index 1 drops red, leaving only blue; the re-cluster after it reads this same
        // list.
        items.remove(1);
        overlay.onCameraChangeFinish(null);
      }
      Marker marker = drawn(overlay, 1).get(0);
      // Redraws until the marker is one not seen before, so markers ends up as red's marker, then
      // blue's.
      for (int i = 0; i < 20 && markers.contains(marker); i++) {
        marker = drawn(overlay, 1).get(0);
      }
      markers.add(marker);
    }
    // Selects the first marker, then the second, then the first again.
    for (int i : new int[] {0, 1, 0}) {
      overlay.singleScale((Cluster) markers.get(i).getObject());
    }
    // The second marker, deselected, gets a count-1 icon on its own blue bitmap.
    Bitmap restored = markers.get(1).getOptions().getIcon().getBitmap();
    // A blue pixel shows the icon was built from that item's own bitmap, not from red.
    assertEquals(Color.BLUE, restored.getPixel(0, 0));
    // Stops the overlay's workers.
    overlay.onDestroy();
  }

  @Test
  public void polygonApplyToPrefixesColours() {
    ZNPolygonOptions polygon = CommonKt.getGson().fromJson("{\"latLngList\":[{\"latitude\":1,\"longitude\":1},"
        + "{\"latitude\":1,\"longitude\":2},{\"latitude\":2,\"longitude\":2}],\"fillColor\":\"80FF0000\","
        + "\"storkeColor\":\"#0000FF\",\"width\":3,\"isVisible\":true,\"lineJoIntype\":2}", ZNPolygonOptions.class);
    polygon.applyTo(map());
    // A missing "#" is added.
    assertEquals("#80FF0000", polygon.fillColor);
    // A value that already has "#" is left as it is, not prefixed twice.
    assertEquals("#0000FF", polygon.storkeColor);
  }

  @Test
  public void movingPointKeepsOneMarkerAndDestroyDropsTheOverlay() {
    AMap map = map();
    List<LatLng> points = new ArrayList<>(Arrays.asList(new LatLng(30, 120), new LatLng(30.1, 120.1)));
    CustomMovingPointOverLay moving = new CustomMovingPointOverLay(1000, points, new UnifiedMarkerOptions("m", 30, 120, ""));
    moving.applyTo(map);
    Marker first = moving.getMarkerMoveing();
    // Applying again replaces the marker rather than adding a second one.
    moving.applyTo(map);
    assertTrue(first.isRemoved());
    assertFalse(moving.getMarkerMoveing().isRemoved());
    moving.destroy();
    // destroy also clears the moving overlay reference.
    assertNull(moving.getMovingOverlay());
  }

  @Test
  public void markerAnimationFollowsTypeAndSwapsForReset() throws Exception {
    // The private builder takes a flag that asks for the reset animation.
    Method build = MarkerAnimation.class.getDeclaredMethod("getMarkerAnimation", boolean.class);
    build.setAccessible(true);
    Map<String, String> values = new HashMap<>();
    values.put("fX", "1");
    values.put("tX", "1.2");
    values.put("fY", "0.5");
    values.put("tY", "2");
    Animation click = (Animation) build.invoke(new MarkerAnimation("scale", values, true), false);
    // Reset swaps each from/to pair: (1, 1.2, 0.5, 2) becomes (1.2, 1, 2, 0.5).
    Animation reset = (Animation) build.invoke(new MarkerAnimation("scale", values, true), true);
    assertEquals(Arrays.asList(1f, 1.2f, 0.5f, 2f), Arrays.asList(field(click, ScaleAnimation.class, "mFromX"),
        field(click, ScaleAnimation.class, "mToX"), field(click, ScaleAnimation.class, "mFromY"), field(click, ScaleAnimation.class, "mToY")));
    assertEquals(Arrays.asList(1.2f, 1f, 2f, 0.5f), Arrays.asList(field(reset, ScaleAnimation.class, "mFromX"),
        field(reset, ScaleAnimation.class, "mToX"), field(reset, ScaleAnimation.class, "mFromY"), field(reset, ScaleAnimation.class, "mToY")));
    Animation alpha = (Animation) build.invoke(new MarkerAnimation("alpha", values, true), true);
    // Alpha takes the X pair, so the reset alpha starts at tX, 1.2.
    assertEquals(1.2f, field(alpha, AlphaAnimation.class, "mFromAlpha"));
    assertTrue(build.invoke(new MarkerAnimation("rotate", values, true), false) instanceof RotateAnimation);
    assertTrue(build.invoke(new MarkerAnimation("trans", values, true), false) instanceof TranslateAnimation);
    // An unknown type still gives a ScaleAnimation, but one whose toX is 1 rather than tX's 1.2.
    assertEquals(1f, field(build.invoke(new MarkerAnimation("other", values, true), false), ScaleAnimation.class, "mToX"));
    // Empty values, or an empty type, make the animation check fail.
    assertFalse(new MarkerAnimation("scale", Collections.emptyMap(), true).checkAnimation());
    assertFalse(new MarkerAnimation("", values, true).checkAnimation());
  }
}
