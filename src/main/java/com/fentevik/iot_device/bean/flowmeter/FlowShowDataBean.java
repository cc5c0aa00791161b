package com.fentevik.iot_device.bean.flowmeter;

import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityShowDataRespBean;

import java.util.List;

/**
 * History of a flow meter (or pressure transmitter): the time range, charts and tables. A chart
 * is sent back as JSON to the chart page, so it keeps every field of the series. dataTable holds
 * tables of rows of cells, a cell being [key, value].
 */
public class FlowShowDataBean {

    public int code;
    public FlowShowData data;

    public static class FlowShowData {
        public ElectricityShowDataRespBean.DataBean.BaseInfoBean baseInfo;
        public List<String> in_date;
        public List<FlowChartModel> chartModel;
        public List<List<List<List<String>>>> dataTable;

        /**
         * A meter chart, the same as an electricity meter's.
         */
        public static class FlowChartModel extends ElectricityShowDataRespBean.DataBean.ChartModelBean {
        }
    }
}
