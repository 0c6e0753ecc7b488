/*
 * Holds one installed map app and flattens it into a String-keyed map.
 */
package com.solmeren.zn_flu_map.nai;

import java.util.HashMap;
import java.util.Map;

/**
 * 已安装的导航地图：identifier 为包名，name 为显示名
 */
public class NaviModel {
    private String identifier;
    private String name;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds a fresh HashMap on each call, and unset fields appear as null values under their
     * keys.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("identifier", identifier);
        map.put("name", name);
        return map;
    }
}
