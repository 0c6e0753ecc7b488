/*
 * Holds one clustering point: the position handed to the clustering code through getPosition, plus
 * an identifier string and the marker options to draw it with, all set once by the constructor.
 */
package me.nordador.amapbase.cluster;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

/**
 * 聚合图标item
 */
public class RegionItem implements ClusterItem {
    private LatLng mLatLng;
    private String mUuid;
    private MarkerOptions mMarkerOptions;

    public RegionItem(LatLng mLatLng, String mUuid, MarkerOptions mMarkerOptions) {
        this.mLatLng = mLatLng;
        this.mUuid = mUuid;
        this.mMarkerOptions = mMarkerOptions;
    }

    @Override
    public LatLng getPosition() {
        return mLatLng;
    }

    public String getmUuid() {
        return mUuid;
    }

    public MarkerOptions getmMarkerOptions() {
        return mMarkerOptions;
    }
}
