// Stand-in for the Baidu location SDK: a position fix. The stand-in locates nothing, so no fix is
// ever made and a fix would carry no values.
package com.baidu.location;

public class BDLocation {

    public double getLatitude() {
        return 0;
    }

    public double getLongitude() {
        return 0;
    }

    public float getRadius() {
        return 0;
    }

    public String getCity() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }
}
