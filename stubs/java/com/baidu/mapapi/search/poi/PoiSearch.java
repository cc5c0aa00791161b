// Stand-in for the Baidu search SDK: the place search. The app starts no place search, so the
// listener is never called and not kept.
package com.baidu.mapapi.search.poi;

public class PoiSearch {

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
    }

    public void destroy() {
    }
}
