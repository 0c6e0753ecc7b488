/*
 * Draws filled polygons on an AMap, either from a point list held in this object (applyTo) or from
 * administrative boundaries looked up by district name. districtSearch stores the map and starts
 * one asynchronous district search per comma-separated name. Each result arrives in
 * onDistrictSearched, which parses the boundary strings on a new thread, keeps every twentieth
 * point, closes each ring and adds one polygon per boundary. Colors are hex strings that setColor
 * gives a leading '#'. The stored map field is shared by every pending search, so it holds
 * whichever map the latest districtSearch call passed in.
 */
package me.nordador.amapbase.map;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.AMapPara;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 多边形性参数
 */
public class ZNPolygonOptions implements DistrictSearch.OnDistrictSearchListener {
    //区域坐标
    public List<LatLng> latLngList;
    //是否线段渐变
    private boolean isUseGradient;
    //是否纹理
    private boolean isUseTexture;
    //填充颜色
    public String fillColor;
    //边框宽度
    private float width;
    //边框颜色
    public String storkeColor;
    //线段连接样式
    private int lineJoIntype;
    //是否显示多边形
    private boolean isVisible;
    private String districts;
    //线段顶点样式
    private int lineCapType;
    //虚线样式
    private int dottedLineType;
    private boolean isDottedLine;
    private boolean isGeodesic;
    private AMap mAMap;

    public ZNPolygonOptions() {

    }

    //设置基础颜色
    public void setColor(String fillColor, String storkeColor) {
        if (fillColor != null && !fillColor.contains("#")) {
            this.fillColor = "#" + fillColor;
        }
        if (storkeColor != null && !storkeColor.contains("#")) {
            this.storkeColor = "#" + storkeColor;
        }
    }

    public void applyTo(AMap aMap) {
        PolygonOptions polygonOptions = new PolygonOptions();
        // Normalizes the stored colors in place so that Color.parseColor receives "#RRGGBB" or
        // "#AARRGGBB" form.
        setColor(fillColor, storkeColor);
        polygonOptions.strokeWidth(width)
                .strokeColor(Color.parseColor(storkeColor))
                .fillColor(Color.parseColor(fillColor))
                .visible(isVisible)
                .lineJoinType(AMapPara.LineJoinType.values()[lineJoIntype])
                .usePolylineStroke(isUseGradient)
                .addAll(latLngList);
        aMap.addPolygon(polygonOptions);
    }

    public void districtSearch(Context context, AMap aMap) {
        // Kept in a field because the search callback receives no map and draws on this one.
        mAMap = aMap;
        // Districts are comma separated, and each non-empty keyword starts its own asynchronous
        // search that reports back to onDistrictSearched. A keyword whose search cannot be created
        // is skipped.
        String[] keywords = districts.split(",");
        // split drops trailing empty strings, so the array is empty only when districts is made of
        // commas alone, for example ",,".
        if (keywords.length == 0) {
            return;
        }
        for (String keyword : keywords) {
            if (keyword.isEmpty()) {
                continue;
            }
            DistrictSearch search = null;
            try {
                search = new DistrictSearch(context);
            } catch (AMapException e) {
                e.printStackTrace();
                continue;
            }
            DistrictSearchQuery query = new DistrictSearchQuery();
            query.setKeywords(keyword);//传入关键字
            query.setShowBoundary(true);//是否返回边界值
            search.setQuery(query);
            // One listener serves every search started in this loop, so results may arrive in any
            // order and each is drawn on its own.
            search.setOnDistrictSearchListener(this);
            search.searchDistrictAsyn();
        }

    }

    @Override
    public void onDistrictSearched(DistrictResult districtResult) {
        // Drawing goes ahead only when the result holds a district and carries an exception object
        // whose error code is 1000.
        if (districtResult == null || districtResult.getDistrict() == null || districtResult.getDistrict().isEmpty() || districtResult.getAMapException() == null || districtResult.getAMapException().getErrorCode() != AMapException.CODE_AMAP_SUCCESS) {
            return;
        }
        //获取区域对象
        final DistrictItem item = districtResult.getDistrict().get(0);

        if (item == null) {
            return;
        }
        // Parsing and sampling run on a new thread per result, so several results may add polygons
        // at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Each boundary string is one ring of "lon,lat" pairs separated by ';', and a
                // district with several separate areas yields several rings.
                String[] boundaries = item.districtBoundary();
                if (boundaries == null || boundaries.length == 0) {
                    return;
                }
                for (String boundary : boundaries) {
                    String[] points = boundary.split(";");
                    List<String> sampledPoints = samplePoints(points);
                    //创建多边形
                    PolygonOptions polygonOption = new PolygonOptions();
                    boolean isFirst = true;
                    LatLng firstLatLng = null;
                    for (String point : sampledPoints) {
                        String[] lonlat = point.split(",");
                        //将字符串转换成经纬度
                        if (isFirst) {
                            // LatLng takes latitude first, so the second number of each pair
                            // (index 1) is the latitude.
                            firstLatLng = new LatLng(Double.parseDouble(lonlat[1]), Double.parseDouble(lonlat[0]));
                            isFirst = false;
                        }
                        polygonOption.add(new LatLng(Double.parseDouble(lonlat[1]), Double.parseDouble(lonlat[0])));
                    }
                    if (firstLatLng != null) {
                        // Repeating the first sampled point closes the ring, so 45 raw points
                        // sample to indices 0, 20 and 40 and give a four-vertex outline.
                        polygonOption.add(firstLatLng);
                    }
                    //设置多边形属性
                    polygonOption.strokeWidth(width)
                            .strokeColor(Color.parseColor(storkeColor))
                            .fillColor(Color.parseColor(fillColor));
                    mAMap.addPolygon(polygonOption);
                }
            }
        }).start();
    }

    //每20个边界点取一个
    private List<String> samplePoints(String[] points) {
        List<String> sampledPoints = new ArrayList<>();
        for (int i = 0; i < points.length; i++) {
            if (i % 20 == 0) {
                sampledPoints.add(points[i]);
            }
        }
        return sampledPoints;
    }
}
