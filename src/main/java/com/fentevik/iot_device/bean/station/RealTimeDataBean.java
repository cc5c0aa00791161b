/*
 * Holds a real-time data response: data is a list of devices, each with identity fields and a
 * ListData carrying lastTime, time and per-field readings with name, unit, value and chart flags.
 */
package com.fentevik.iot_device.bean.station;

import java.util.List;

public class RealTimeDataBean {

    public int code;
    public String msg;
    public List<RealTimeList> data;

    public static class RealTimeList {

        public String p_id;
        public String p_type;
        public String p_name;
        public String type_name;
        public ListData list;

        public static class ListData {
            /**
             * lastTime : 刚刚更新
             * dataList : [{"field":"humidity","value":"-","name":"相对湿度","unit":"(%)","chartText":null,"standard_detect":"no","hasChart":0}]
             * time : 无时间
             */

            public String lastTime;
            public String time;
            public List<DataListBean> dataList;

            public static class DataListBean {
                /**
                 * field : humidity
                 * value : -
                 * name : 相对湿度
                 * unit : (%)
                 * chartText : null
                 * standard_detect : no
                 * hasChart : 0
                 */

                public String field;
                /**
                 * Kept as a String, so a placeholder like the dash in the sample fits alongside
                 * numbers.
                 */
                public String value;
                public String name;
                public String unit;
                public String chartText;
                public String standard_detect;
                /**
                 * Integer flag, 0 in the sample, unlike the yes/no string in standard_detect.
                 */
                public int hasChart;
            }
        }
    }
}
