/*
 * Specialises the cluster overlay for devices: marker clicks are intercepted, and every cluster
 * background is an orange disc with a translucent rim, 88 dp in radius with a 16 dp rim. Because
 * the overlay asks its render for a drawable before using its built-in bitmaps, this disc is used
 * for every count, including one.
 */
package me.nordador.amapbase.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.amap.api.maps.AMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备聚合点绘制
 */
public class DeviceClusterOverlay extends ClusterOverlay {

  public DeviceClusterOverlay(AMap amap, List<ClusterItem> clusterItems, Context context, Bitmap multiBgBitmap, String selectedScale, String needClusterZoomLevel) {
    super(amap, clusterItems, context, multiBgBitmap, selectedScale, needClusterZoomLevel,true);
    // Both sizes are given in dp and converted with the parent's dp2px.
    setClusterRenderer(new DeviceClusterRender(dp2px(context, 88), dp2px(context, 16)));
  }

  static class DeviceClusterRender implements ClusterRender{
    /**
     * Drawables are built once and shared by all clusters, keyed 0 for positive counts and 1 for
     * the rest.
     */
    private Map<Integer, Drawable> mBackDrawAbles = new HashMap<Integer, Drawable>();
    int radius;
    int borderWidth;
    public DeviceClusterRender(int radius, int borderWidth){
      this.radius = radius;
      this.borderWidth = borderWidth;
    }
    @Override
    public Drawable getDrawAble(int clusterNum) {
      if(clusterNum > 0){
        // For positive counts the ternary always yields key 0.
        Integer i = clusterNum > 0? 0 : 1;
        Drawable drawable = mBackDrawAbles.get(i);
        if(drawable == null){
          drawable = new BitmapDrawable(null, drawCircle(radius, Color.argb(255, 255, 132, 0), borderWidth, Color.argb(77, 255, 132, 0)));
          mBackDrawAbles.put(i, drawable);
        }
        return drawable;
      }else{
        Drawable drawable = mBackDrawAbles.get(1);
        if(drawable == null){
          drawable = new BitmapDrawable(null, drawCircle(radius, Color.argb(255, 255, 132, 0), borderWidth, Color.argb(77, 255, 132, 0)));
          mBackDrawAbles.put(1, drawable);
        }
        return drawable;
      }
    }
    /**
     * Example: a radius of 176 px and a border of 32 px give a 352 px square holding a solid disc
     * inset 32 px on each side, with a full-size disc in the border colour drawn over it, so only
     * the outer 32 px band shows the translucent colour alone.
     */
    private Bitmap drawCircle(int radius, int color, int borderWidth, int borderColor){
      Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(color);
      RectF rectF = new RectF(borderWidth, borderWidth, radius * 2 - borderWidth, radius * 2 - borderWidth);
      canvas.drawArc(rectF, 0, 360, true, paint);
      if(borderWidth != 0){
        paint.setColor(borderColor);
        rectF = new RectF(0, 0, radius * 2, radius * 2);
        canvas.drawArc(rectF, 0, 360, true, paint);
      }
      return bitmap;
    }
  }
}
