// Stand-in for the Baidu search SDK: the details of one place. No place search is made, so a
// result carries no name or address.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    public String getName() {
        return null;
    }

    public String getAddress() {
        return null;
    }
}
