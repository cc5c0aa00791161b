// Stand-in for the Baidu search SDK: the result of reverse geocoding, with no places near the point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    public List<PoiInfo> getPoiList() {
        return Collections.emptyList();
    }
}
