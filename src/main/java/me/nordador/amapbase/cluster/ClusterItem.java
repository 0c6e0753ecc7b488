/*
 * A map point that can join a cluster, known only by its position.
 */
package me.nordador.amapbase.cluster;

import com.amap.api.maps.model.LatLng;

/**
 * 参与聚合的元素
 */
public interface ClusterItem {
    LatLng getPosition();
}
