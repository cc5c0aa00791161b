// Stand-in for the Baidu map SDK: the user's position as shown on the map, built with
// MyLocationData.Builder. The stand-in map shows no position, so what the Builder is given is not
// kept.
package com.baidu.mapapi.map;

public class MyLocationData {

    public static class Builder {

        public Builder accuracy(float accuracy) {
            return this;
        }

        public Builder direction(float direction) {
            return this;
        }

        public Builder latitude(double latitude) {
            return this;
        }

        public Builder longitude(double longitude) {
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData();
        }
    }
}
