/*
 * Groups map items into clusters and draws one marker per cluster on an AMap. A cluster spans a
 * fixed on-screen radius, converted to meters from the current map scale, and each item joins the
 * first existing cluster whose center lies within that distance. Calculation runs on the
 * "calculateCluster" thread, which changes mClusters and mClusterItems, and marker work runs on
 * the "addMarker" thread, which changes mAddMarkers; the two exchange Handler messages. A full
 * pass starts from the constructor and, once initListener has registered the overlay, after each
 * finished camera change; addClusterItem merges one item without a full pass, and onDestroy stops
 * both threads.
 */
package me.nordador.amapbase.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;

import java.util.ArrayList;
import java.util.List;

public class ClusterOverlay implements
    AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {
  // 聚合相关
  private final int mClusterRadius;// 聚合的半径，像素单位
  /**
   * The list passed to the constructor is kept itself, not copied, and addClusterItem appends to
   * it.
   */
  private List<ClusterItem> mClusterItems;// 所有的聚合元素（用来计算具体的聚合数据）
  private List<Marker> mAddMarkers = new ArrayList<Marker>();
  /**
   * Cluster radius in meters, the pixel radius times the meters per pixel: 100 dp at density 2 is
   * 200 px, and at 5 m per pixel that is 1000 m.
   */
  private double mClusterDistance;
  private LruCache<Integer, BitmapDescriptor> mLruCache;

  private AMap mAMap;
  private Context mContext;
  private List<Cluster> mClusters;// 整体的聚合元素
  private int mClusterSize;// 多个聚合元素的单位
  private ClusterRender mClusterRender;// 聚合样式的绘制
  private ClusterClickListener mClusterClickListener;

  // 属性动画效果
  private AlphaAnimation mADDAnimation = new AlphaAnimation(0, 1);

  // 线程相关
  private Handler mMarkerhandler;
  private Handler mSignClusterHandler;
  private float mPXInMeters;// 屏幕的像素相当于地图中的米
  private HandlerThread mMarkerHandlerThread = new HandlerThread("addMarker");
  private HandlerThread mSignClusterThread = new HandlerThread("calculateCluster");
  /**
   * Set by assignClusters and onDestroy to abort a pass in progress; calculateClusters clears it
   * when a new pass starts.
   */
  private boolean mIsCanceled = false;// 数据是否需要重新刷新
  private Bitmap mMultiBgBitmap;

  private AMap.OnCameraChangeListener originListener;//获取原始来自地图的视图监听
  private float currentZoomLevel;// 当前缩放层级

  private float mScale;//图标选中的缩放比例

  private Cluster mCurrentCluster;

  private float needClusterZoomLevel;// 需要进行单个设备绘制的放大的层级

  private boolean interceptClusterClick;//是否拦截点击事件

  private boolean hasDestroy;//是否已经销毁，防止在销毁后继续加载数据操作

  /**
   * selectedScale falls back to 1.0 when null or empty, but needClusterZoomLevel is parsed as
   * given, so null or non-numeric text throws.
   */
  public ClusterOverlay(AMap amap, List<ClusterItem> clusterItems, Context context, Bitmap multiBgBitmap, String selectedScale, String needClusterZoomLevel,boolean interceptClusterClick) {
    mClusterRadius = 100;
    if (clusterItems != null) {
      mClusterItems = clusterItems;
    } else {
      mClusterItems = new ArrayList<ClusterItem>();
    }
    mContext = context;
    mClusters = new ArrayList<Cluster>();
    mAMap = amap;
    // The radius is in dp and is converted to device pixels before being scaled to meters.
    mClusterSize = dp2px(mContext, mClusterRadius);
    mPXInMeters = mAMap.getScalePerPixel();
    currentZoomLevel = mAMap.getCameraPosition().zoom;
    mClusterDistance = mPXInMeters * mClusterSize;
    mMultiBgBitmap = multiBgBitmap;

    //TODO：以下Bitmap是否使用LRU进行缓存管理
    // 计圈方式：设置聚合的范围，并判断聚合点是否包含在聚合范围中，
    // 定义结束，创建一个新的聚合对象，并添加改点，其他均为添加当聚合对象中
    mLruCache = new LruCache<Integer, BitmapDescriptor>(80){// 最多缓存80个bitmap
      @Override protected void entryRemoved(boolean evicted, Integer key,
                                            BitmapDescriptor oldValue, BitmapDescriptor newValue) {
        // Every evicted or replaced bitmap is recycled, and evictAll in onDestroy recycles all
        // that remain cached.
        oldValue.getBitmap().recycle();// 在bitmap被移除时回调，回收资源
      }
    };
    // 设置图标选中时的缩放比例，默认1.0
    mScale = Float.parseFloat(TextUtils.isEmpty(selectedScale) ? "1.0" : selectedScale );
    // 设置需要加载图标的放大的层级
    this.needClusterZoomLevel = Float.parseFloat(needClusterZoomLevel);
    // 控制是否拦截地图上的marker点击事件
    this.interceptClusterClick = interceptClusterClick;
    hasDestroy = false;
    // Both threads must be running before assignClusters, which posts to the calculation handler.
    initThreadHandler();
    assignClusters();
  }


  public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
    mClusterClickListener = clusterClickListener;
  }

  /**
   * 增加点
   *
   * @param clusterItem
   */
  public void addClusterItem(ClusterItem clusterItem) {
    // The item is handed to the calculation thread so that mClusterItems and mClusters are only
    // changed there.
    Message message = Message.obtain();
    message.what = SignClusterHandler.CALCULATE_SINGLE_CLUSTER;
    message.obj = clusterItem;
    mSignClusterHandler.sendMessage(message);
  }

  public void setClusterRenderer(ClusterRender render) {
    mClusterRender = render;
  }


  /**
   * 地图销毁
   */
  public void onDestroy(){
    // The flags are set first so a running calculateClusters loop exits. Queued work is then
    // dropped before the loopers quit, and camera changes no longer reach this overlay.
    hasDestroy = true;
    mIsCanceled = true;
    mAMap.removeOnCameraChangeListener(this);
    mSignClusterHandler.removeCallbacksAndMessages(null);
    mMarkerhandler.removeCallbacksAndMessages(null);
    mSignClusterThread.quit();
    mMarkerHandlerThread.quit();
    for (Marker marker : mAddMarkers) {
      marker.remove();
    }
    mAddMarkers.clear();
    mLruCache.evictAll();
  }

  private void initThreadHandler() {
    // getLooper waits until a started thread has its looper, so the handlers can be built right
    // after start.
    mMarkerHandlerThread.start();
    mSignClusterThread.start();
    mMarkerhandler = new MarkerHandler(mMarkerHandlerThread.getLooper());
    mSignClusterHandler = new SignClusterHandler(mSignClusterThread.getLooper());
  }

  /**
   * 初始化监听
   */
  public void initListener() {
    // Without this call the overlay never sees camera changes and keeps its first clustering.
    mAMap.addOnCameraChangeListener(this);
  }

  /**
   * 地区监听设置，通过监听相机视图变化(target,zoom)来实现重新计算新的点的聚合数据
   */
  @Override
  public void onCameraChangeFinish(CameraPosition cameraPosition) {
    // Meters per pixel change with zoom, so the cluster distance is recomputed before the new
    // pass.
    mPXInMeters = mAMap.getScalePerPixel();
    mClusterDistance = mPXInMeters * mClusterSize;
    currentZoomLevel = mAMap.getCameraPosition().zoom;
    assignClusters();

    if(originListener != null){
      originListener.onCameraChangeFinish(cameraPosition);
    }
  }

  @Override
  public void onCameraChange(CameraPosition cameraPosition) {
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    // With no listener every click is consumed, so the map's own marker handling never runs.
    if(mClusterClickListener == null) return true;//不响应点击
    //是否拦截点击的具体点
    Cluster cluster = (Cluster) marker.getObject();
    // Markers carrying no Cluster return false and get the map's default handling.
    if (cluster != null) {
      mClusterClickListener.onClick(marker, cluster.getClusterItems());
      return true;
    }
    return false;
  }

  /**
   * Runs on the "addMarker" thread and applies the marker changes queued by the calculation side.
   */
  class MarkerHandler extends Handler {
    static final int ADD_CLUSTER_LIST = 0;
    static final int ADD_SINGLE_CLUSTER = 1;
    static final int UPDATE_SINGLE_CLUSTER = 2;

    MarkerHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message message) {
      switch (message.what) {
        case ADD_CLUSTER_LIST:
          List<Cluster> clusters = (List<Cluster>) message.obj;
          addClusterToMap(clusters);
          break;
        case ADD_SINGLE_CLUSTER:
          Cluster cluster = (Cluster) message.obj;
          addSingleClusterToMap(cluster);
          break;
        case UPDATE_SINGLE_CLUSTER:
          Cluster updateCluster = (Cluster) message.obj;
          updateCluster(updateCluster);
          break;
      }
    }
  }

  /**
   * Runs on the "calculateCluster" thread, which serialises full passes and single-item merges.
   */
  class SignClusterHandler extends Handler {
    static final int CALCULATE_CLUSTER = 0;
    static final int CALCULATE_SINGLE_CLUSTER = 1;
    SignClusterHandler(Looper looper) {
      super(looper);
    }
    @Override
    public void handleMessage(Message message) {
      switch (message.what) {
        case CALCULATE_CLUSTER: //整体聚合
          calculateClusters();
          break;
        case CALCULATE_SINGLE_CLUSTER: //单个设备聚合
          ClusterItem clusterItem = (ClusterItem) message.obj;
          // The item is kept even when off screen, so later full passes include it.
          mClusterItems.add(clusterItem);//不管是否再视图内，都需要更新数据
          Log.i("yiyi.qi", "calculate single cluster");
          calculateSingleCluster(clusterItem);
          break;
      }
    }
  }

  class MyAnimationListener implements Animation.AnimationListener {
    private List<Marker> mRemoveMarkers;

    MyAnimationListener(List<Marker> removeMarkers) {
      mRemoveMarkers = removeMarkers;
    }

    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onAnimationEnd() {
      // Removal runs under the overlay's monitor, and each listener clears only the marker list it
      // was given.
      synchronized (ClusterOverlay.this) {
        for (Marker marker : mRemoveMarkers) {
          marker.remove();
        }
        mRemoveMarkers.clear();
      }
    }
  }

  /**
   * 添加聚合点到地图中，已有的Marker以渐隐动画移除。
   *
   * @param clusters
   */
  private void addClusterToMap(List<Cluster> clusters) {
    // 聚合点的移除动画
    List<Marker> removeMarkers = new ArrayList<Marker>();
    // The current markers move to their own list, so markers added below are not faded out by this
    // round.
    removeMarkers.addAll(mAddMarkers);
    mAddMarkers.clear();
    // A fresh fade-out per call; its listener removes the faded markers when the animation ends.
    AlphaAnimation animation = new AlphaAnimation(1, 0);
    MyAnimationListener myAnimationListener = new MyAnimationListener(removeMarkers);
    for (Marker marker : removeMarkers) {
      marker.setAnimation(animation);
      marker.setAnimationListener(myAnimationListener);
      marker.startAnimation();
    }

    for (Cluster cluster : clusters) {
      addSingleClusterToMap(cluster);
    }
  }

  /**
   * add single marker to map
   */
  private void addSingleClusterToMap(Cluster cluster) {
    LatLng latlng = cluster.getCenterLatLng();
    MarkerOptions markerOptions = new MarkerOptions();

    // With a render set, every cluster, even a count of one, gets the count bubble; without one, a
    // single item shows its own bitmap.
    if(mClusterRender != null) {
      //如果有自定义Bitmap的Render，修正主Cluster的中心点
      markerOptions.anchor(0.5f, 0.5f).icon(getBitmapDes(cluster.getClusterCount(), cluster.getBitmap())).position(latlng);
    }else{
      if(cluster.getClusterCount() == 1){
        //修正自定义Bitmap的中心点
        markerOptions.anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(cluster.getBitmap())).position(latlng);
      }else{
        //修正默认气泡的中心点
        markerOptions.anchor(0.5f, 0.5f).icon(getBitmapDes(cluster.getClusterCount(), cluster.getBitmap())).position(latlng);
      }
    }
    Marker marker = mAMap.addMarker(markerOptions);
    marker.setAnimation(mADDAnimation);
    // The cluster stored here is what onMarkerClick reads back.
    marker.setObject(cluster);
    marker.startAnimation();
    cluster.setMarker(marker);
    mAddMarkers.add(marker);
  }

  /**
   * 计算单个需要聚合的元素
   * @param clusterItem
   */
  private void calculateSingleCluster(ClusterItem clusterItem) {
    LatLngBounds bounds = mAMap.getProjection().getVisibleRegion().latLngBounds;
    LatLng position = clusterItem.getPosition();
    //这里如果没有在视图内，不需要对需要绘制的点进行计算
    if (!bounds.contains(position)) {
      // Items outside the visible region are stored but get no marker until a later full pass
      // covers them.
      return;
    }
    Cluster cluster = getCluster(position, mClusters);
    if (cluster != null) {
      cluster.addClusterItem(clusterItem);
      //通知该点需要进行UI重新绘制
      Message message = Message.obtain();
      message.what = MarkerHandler.UPDATE_SINGLE_CLUSTER;
      message.obj = cluster;
      // Pending updates are dropped first, so a burst of additions ends in one redraw 5 ms after
      // the last.
      mMarkerhandler.removeMessages(MarkerHandler.UPDATE_SINGLE_CLUSTER);
      mMarkerhandler.sendMessageDelayed(message,5);
      return;
    }
    Cluster newCluster = new Cluster(position);
    newCluster.setInterceptClusterClick(interceptClusterClick);
    mClusters.add(newCluster);
    newCluster.addClusterItem(clusterItem);
    //通知绘制新加的点
    Message message = Message.obtain();
    message.what = MarkerHandler.ADD_SINGLE_CLUSTER;
    message.obj = newCluster;
    mMarkerhandler.sendMessage(message);
  }

  /**
   * 对marker进行分组聚合
   */
  private void calculateClusters() {
    if(hasDestroy) return;

    mIsCanceled = false;
    // Cleared even when the zoom is too high, so the list posted below is empty and only fades out
    // the old markers.
    mClusters.clear();
    //只有缩放层级小于需聚合的层级，外加地图还没被销毁才进行绘制
    if(currentZoomLevel < needClusterZoomLevel){
      LatLngBounds visibleBounds = mAMap.getProjection().getVisibleRegion().latLngBounds;
      for (ClusterItem clusterItem : mClusterItems) {
        // Checked for every item so that a newer assignClusters call can cut this pass short.
        if (mIsCanceled || hasDestroy) return;//如果已经被取消显示，或地图被销毁则不进行绘制
        LatLng clusterPosition = clusterItem.getPosition();
        if (visibleBounds.contains(clusterPosition)) {
          Cluster cluster = getCluster(clusterPosition, mClusters);
          if (cluster != null) {
            cluster.addClusterItem(clusterItem);
          } else {
            cluster = new Cluster(clusterPosition);
            cluster.setInterceptClusterClick(interceptClusterClick);
            mClusters.add(cluster);
            cluster.addClusterItem(clusterItem);
          }
        }
      }
    }else{
      Log.e("fix",String.format("currentZoomLevel：%f >= needClusterZoomLevel:%f 不加载聚合",currentZoomLevel,needClusterZoomLevel));
    }
    Message message = Message.obtain();
    message.what = MarkerHandler.ADD_CLUSTER_LIST;
    // A copy is posted because the next pass clears and refills mClusters while the marker thread
    // may still be reading the list.
    List<Cluster> clusters = new ArrayList<Cluster>();
    clusters.addAll(mClusters);
    message.obj = clusters;
    if (mIsCanceled || hasDestroy) return;//如果已经被取消显示，或地图被销毁则不进行绘制
    //如果当前的缩放层级>=预备需要聚合的层级，且当前的绘制队列没有任何绘制，则不进行绘制队列添加聚合点，直接返回
    if(currentZoomLevel >= needClusterZoomLevel && mAddMarkers.size() == 0){
      Log.e("fix",String.format("currentZoomLevel：%f needClusterZoomLevel:%f mAddMarkers.size()==0",currentZoomLevel,needClusterZoomLevel));
      return;
    }
    Log.e("fix","开始处理聚合-------->currentZoomLevel:" + currentZoomLevel);
    mMarkerhandler.sendMessageDelayed(message, 500);
  }

  /**
   * 对点进行聚合操作
   */
  private void assignClusters() {
    // The flag stops a pass already running, removing queued passes avoids duplicates, and the new
    // pass clears the flag when it starts.
    mIsCanceled = true;
    mSignClusterHandler.removeMessages(SignClusterHandler.CALCULATE_CLUSTER);
    mSignClusterHandler.sendEmptyMessage(SignClusterHandler.CALCULATE_CLUSTER);
  }

  /**
   * 判断传入的坐标是否在已有聚合点的范围内
   * @param clusterPosition  需要进行判断的坐标
   * @param clusters  已经聚合（聚合区域动态的判断是否需要新增一个Cluster，还是在已有的Cluster中进行点添加）的点的List
   * @return 包含该坐标的聚合点，没有则返回null
   */
  private Cluster getCluster(LatLng clusterPosition, List<Cluster> clusters) {
    // Returns the first cluster in list order that is in range, not the nearest: with
    // mClusterDistance at 1000 m, a point 800 m from an earlier center joins it even if a later
    // center is 100 m away.
    for (Cluster cluster : clusters) {
      //聚合点是否在已聚合的点的范围内
      double distance = AMapUtils.calculateLineDistance(clusterPosition, cluster.getCenterLatLng());
      //在mClusterDistance半径内，且在地图的层级没有缩放的足够大
      if (distance < mClusterDistance && mAMap.getCameraPosition().zoom < 19) {
        return cluster;
      }
    }
    return null;
  }

  /**
   * 获取每个聚合的绘制的样式
   */
  private BitmapDescriptor getBitmapDes(int num, Bitmap clusterBitmap) {
    // The key is the count alone, so only icons that do not depend on clusterBitmap are cached. A
    // count-1 icon built on an item's own bitmap is built anew on every call.
    BitmapDescriptor bitmapDescriptor = mLruCache.get(num);
    if (bitmapDescriptor == null){
      TextView textView = new TextView(mContext);
      textView.setText(String.valueOf(num));
      textView.setGravity(Gravity.CENTER);
      textView.setTextColor(Color.WHITE);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
      Drawable drawable;
      // A drawable from the render takes priority over both built-in backgrounds.
      if (mClusterRender != null && (drawable = mClusterRender.getDrawAble(num)) != null) {
        textView.setBackgroundDrawable(drawable);
      } else {
        if(num > 1){
          //多个气泡bitmap
          textView.setBackground(new BitmapDrawable(mContext.getResources(), mMultiBgBitmap));
        }else{
          //单个气泡bitmap
          textView.setBackground(new BitmapDrawable(mContext.getResources(), clusterBitmap));
          // Built on the item's own bitmap, so it is returned without caching.
          return BitmapDescriptorFactory.fromView(textView);
        }
      }
      // The icon is the count text centred on the background, rendered from the view.
      bitmapDescriptor = BitmapDescriptorFactory.fromView(textView);
      mLruCache.put(num, bitmapDescriptor);
    }
    return bitmapDescriptor;
  }

  /**
   * @param cluster 点击的点
   */
  public void singleScale(Cluster cluster){
    // The previously selected cluster gets its unscaled icon back before the new one is enlarged. A
    // null cluster or bitmap is ignored.
    if(cluster != null && cluster.getBitmap() != null){
      if(mCurrentCluster != null && mCurrentCluster != cluster){
        BitmapDescriptor bitmapDescriptorOld = getBitmapDes(mCurrentCluster.getClusterCount(), mCurrentCluster.getBitmap());
        mCurrentCluster.getMarker().setIcon(bitmapDescriptorOld);
      }
      mCurrentCluster = cluster;

      // The enlarged icon carries no count text.
      BitmapDescriptor bitmapDescriptorNew = getBitmapScale(cluster.getBitmap());
      cluster.getMarker().setIcon(bitmapDescriptorNew);
    }
  }

  private BitmapDescriptor getBitmapScale(Bitmap clusterBitmap) {
    //1.获取matrix对象
    Matrix matrix = new Matrix();
    //2.设置比例(长度和高度上的比例)
    matrix.setScale(mScale, mScale);
    //3.根据原始比例和matrix对象进行创建
    Bitmap createBitmap = Bitmap.createBitmap(clusterBitmap, 0, 0, clusterBitmap.getWidth(), clusterBitmap.getHeight(), matrix, true);

    TextView textView = new TextView(mContext);
    textView.setGravity(Gravity.CENTER);
    textView.setTextColor(Color.BLACK);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
    textView.setBackground(new BitmapDrawable(mContext.getResources(), createBitmap));
    return BitmapDescriptorFactory.fromView(textView);
  }

  /**
   * Rebuilds the icon so the marker shows the cluster's new count.
   */
  private void updateCluster(Cluster cluster) {
    BitmapDescriptor bitmapDescriptor = getBitmapDes(cluster.getClusterCount(), cluster.getBitmap());
    cluster.getMarker().setIcon(bitmapDescriptor);
  }

  /**
   * Rounds to the nearest pixel: 100 dp at density 2.75 gives 275 + 0.5 = 275.5, truncated to 275.
   */
  public int dp2px(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
  }
}
