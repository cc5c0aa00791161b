// Stand-in for the Baidu search SDK: the point to reverse-geocode (not kept, as the stand-in
// GeoCoder finds nothing near any point).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

    public ReverseGeoCodeOption location(LatLng location) {
        return this;
    }
}
