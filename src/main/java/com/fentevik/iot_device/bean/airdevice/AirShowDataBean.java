package com.fentevik.iot_device.bean.airdevice;

import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityShowDataRespBean;

import java.util.List;

/**
 * History charts of a compressor (also dryer or dew-point meter). A chart is sent back as JSON
 * to the chart page, so it keeps every field of the series.
 */
public class AirShowDataBean {

    public int code;
    public AirShowData data;

    public static class AirShowData {
        public List<String> in_date;
        public List<String> time_date;
        public List<AirChartModel> chartModel;

        /**
         * A meter chart plus xAxis, which names the x labels it uses (in_date or time_date).
         */
        public static class AirChartModel extends ElectricityShowDataRespBean.DataBean.ChartModelBean {
            public String xAxis;
        }
    }
}
