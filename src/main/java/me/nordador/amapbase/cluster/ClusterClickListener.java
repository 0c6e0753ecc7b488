/*
 * Callback for a tapped cluster, giving its marker and the items it groups.
 */
package me.nordador.amapbase.cluster;

import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * 聚合点点击回调
 */
public interface ClusterClickListener {
    void onClick(Marker marker, List<ClusterItem> clusterItems);
}
