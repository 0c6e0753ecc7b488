/*
 * Supplies a cluster's background drawable from how many items it holds.
 */
package me.nordador.amapbase.cluster;

import android.graphics.drawable.Drawable;

/**
 * 聚合点样式：按聚合数量给出背景，null 时用默认背景
 */
public interface ClusterRender {
    Drawable getDrawAble(int clusterNum);
}
