/*
 * Holds one cluster on the map: a fixed center given at construction, the items added to it, and
 * the marker drawn for it. Adding items never moves the center. getBitmap reads the icon from the
 * first item's marker options when that item is a RegionItem, so it should only be asked of a
 * cluster with at least one item.
 */
package me.nordador.amapbase.cluster;

import android.graphics.Bitmap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个聚合点：以第一个元素的位置为中心
 */
public class Cluster {
    private LatLng mLatLng;
    /**
     * Items keep insertion order, and getClusterItems returns this same list, so changes made
     * through it change the count.
     */
    private List<ClusterItem> mClusterItems = new ArrayList<ClusterItem>();
    private Marker mMarker;
    private boolean interceptClusterClick;

    Cluster(LatLng latLng) {
        mLatLng = latLng;
    }

    void addClusterItem(ClusterItem clusterItem) {
        mClusterItems.add(clusterItem);
    }

    int getClusterCount() {
        return mClusterItems.size();
    }

    LatLng getCenterLatLng() {
        return mLatLng;
    }

    void setMarker(Marker marker) {
        mMarker = marker;
    }

    Marker getMarker() {
        return mMarker;
    }

    public List<ClusterItem> getClusterItems() {
        return mClusterItems;
    }

    void setInterceptClusterClick(boolean interceptClusterClick) {
        this.interceptClusterClick = interceptClusterClick;
    }

    /**
     * 单个气泡的图标：第一个元素 marker 的图标，没有则为 null
     */
    public Bitmap getBitmap() {
        ClusterItem item = mClusterItems.get(0);
        if (item instanceof RegionItem) {
            MarkerOptions options = ((RegionItem) item).getmMarkerOptions();
            if (options != null && options.getIcon() != null) {
                return options.getIcon().getBitmap();
            }
        }
        return null;
    }
}
