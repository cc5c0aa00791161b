/*
 * Holds a paged chart-list response: data gives count, pageNum and a list of charts, each with its
 * station, times and chart_params naming device and field.
 */
package com.fentevik.iot_device.bean.station;

import java.util.List;

public class StationChartBean {

    public int code;
    public DataBean data;
    public String msg;

    public static class DataBean {

        public int count;
        public int pageNum;
        public List<ListBean> list;

        public static class ListBean {

            public String addtime;
            public String chart_name;
            public String id;
            public String station_id;
            public String utime;
            public List<ChartParamsBean> chart_params;

            /**
             * Has the fields of this package's ChartParamsBean plus field_desc, p_name and
             * type_name.
             */
            public static class ChartParamsBean {

                public int p_id;
                public int p_type;
                public String field_name;
                public String show_unit;
                public String field_desc;
                public String p_name;
                public String type_name;
            }
        }
    }
}
