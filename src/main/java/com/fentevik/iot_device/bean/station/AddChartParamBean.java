/*
 * Holds the chart-edit response: detail describes an existing chart and its chosen chart_params,
 * while list offers the selectable devices grouped into compressor, electricity, flowmeter and
 * customDetect. Each group entry holds a list of ChartParams fields, and ChartParams adds an
 * isSelected flag that is not among the sample keys. Every class here implements Serializable, so
 * the whole tree can be serialized as one object.
 */
package com.fentevik.iot_device.bean.station;

import java.io.Serializable;
import java.util.List;

/**
 * 图表管理编辑
 */
public class AddChartParamBean implements Serializable {

    public int code;
    public DataBean data;
    public String msg;

    public static class DataBean implements Serializable {
        public DetailBean detail;
        /**
         * Named list but typed as a DeviceList object, not a java.util.List.
         */
        public DeviceList list;

        public static class DetailBean implements Serializable {
            public String addtime;
            public String chart_name;
            public String id;
            public String station_id;
            public String utime;
            public List<ChartParamsBean> chart_params;

            /**
             * Describes one chosen parameter; p_id and p_type are ints here, while the device
             * beans below keep them as Strings.
             */
            public static class ChartParamsBean implements Serializable {
                public String field_name;
                public String field_desc;
                public int mod_position;
                public int p_id;
                public int p_type;
                public String type_name;
                public String show_unit;
                public String p_name;
            }
        }

        public static class DeviceList implements Serializable {
            public List<CompressorBean> compressor;
            public List<ElectricityBean> electricity;
            public List<FlowmeterBean> flowmeter;
            public List<CustomDetectBean> customDetect;

            /**
             * Unlike the three device beans, it has no p_id, p_name, brand or model, only a type
             * and its field list.
             */
            public static class CustomDetectBean implements Serializable {

                public String p_type;
                public String type_name;
                public List<ChartParams> list;
            }

            /**
             * Shared by all four groups to describe one chartable field with its description and
             * display unit.
             */
            public static class ChartParams implements Serializable {
                /**
                 * field_name : flow_rate
                 * field_desc : 瞬时流量
                 * show_unit : m³/min
                 */
                public String field_name;
                public String field_desc;
                public String show_unit;
                /**
                 * Client-side selection state, false until set.
                 */
                public boolean isSelected;
            }

            public static class FlowmeterBean implements Serializable {

                public String p_id;
                public String p_type;
                public String type_name;
                public String brand_name;
                public String model_name;
                public String combox_sn;
                public String p_name;
                public List<ChartParams> list;
            }

            public static class ElectricityBean implements Serializable {

                public String p_id;
                public String p_type;
                public String type_name;
                public String brand_name;
                public String model_name;
                public String combox_sn;
                public String p_name;
                public List<ChartParams> list;
            }

            public static class CompressorBean implements Serializable {

                public String p_id;
                public String p_type;
                public String p_name;
                public String type_name;
                public String brand_name;
                public String model_name;
                public String combox_sn;

                public List<ChartParams> list;
            }
        }
    }
}
