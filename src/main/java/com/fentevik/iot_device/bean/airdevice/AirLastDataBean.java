package com.fentevik.iot_device.bean.airdevice;

import com.fentevik.iot_device.bean.station.RealTimeDataBean;

import java.util.List;

/**
 * Latest readings of a compressor (also dryer or dew-point meter) and its service times.
 */
public class AirLastDataBean {

    public AirLastData data;

    public static class AirLastData {
        public String time;
        public String lastTime;
        public List<AirData> dataList;
        public List<AirData> serviceTime;

        /**
         * One reading: the same entry as a station's real-time reading.
         */
        public static class AirData extends RealTimeDataBean.RealTimeList.ListData.DataListBean {
        }
    }
}
