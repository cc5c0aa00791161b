package com.fentevik.iot_device.bean;

import com.baidu.mapapi.search.core.PoiInfo;

/**
 * A place found by the map search, and whether it is the chosen one.
 */
public class PoiInfoSt {

    public PoiInfo poiInfo;
    public boolean isSelect;
}
