// Stand-in for the Baidu search SDK: the result of a place search, with no places and no cities.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class PoiResult extends SearchResult {

    public List<PoiInfo> getAllPoi() {
        return Collections.emptyList();
    }

    public List<CityInfo> getSuggestCityList() {
        return Collections.emptyList();
    }
}
