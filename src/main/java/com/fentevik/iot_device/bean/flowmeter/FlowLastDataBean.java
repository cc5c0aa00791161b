package com.fentevik.iot_device.bean.flowmeter;

import com.fentevik.iot_device.bean.station.RealTimeDataBean;

import java.util.List;

/**
 * Latest readings of a flow meter (also pressure transmitter, electricity meter or station);
 * timeDetect holds a station's readings over time ranges.
 */
public class FlowLastDataBean {

    public FlowLastData data;

    public static class FlowLastData {
        public String time;
        public String lastTime;
        public List<LastFlowChart> dataList;
        public List<LastFlowChart> timeDetect;

        /**
         * One reading, as a station's real-time reading, plus the id its chart is asked by.
         */
        public static class LastFlowChart extends RealTimeDataBean.RealTimeList.ListData.DataListBean {
            public String id;
        }
    }
}
