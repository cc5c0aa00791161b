package com.fentevik.iot_device.bean.energy;

import com.fentevik.iot_device.bean.station.RealTimeDataBean;

import java.util.List;

/**
 * Latest readings of an energy system.
 */
public class EnergySystemLastDataBean {

    public DataBean data;

    public static class DataBean {
        public String time;
        public String lastTime;
        public List<DataListBean> dataList;

        /**
         * One reading: the same entry as a station's real-time reading.
         */
        public static class DataListBean extends RealTimeDataBean.RealTimeList.ListData.DataListBean {
        }
    }
}
