/*
 * Holds a chart data response: DataBean carries baseInfo strings, a showChart int, an in_date
 * string list and chartModel entries. Each ChartModelBean nests ShowDataDataBean items with a unit
 * and ListBean series made of a name and a string value list. Every type from ChartModelBean down
 * is Serializable, so a chart model can be passed alone; DataBean and BaseInfoBean cannot.
 */
package com.fentevik.iot_device.function.device.electricitymeter.bean.resp;

import java.io.Serializable;
import java.util.List;

public class ElectricityShowDataRespBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public BaseInfoBean baseInfo;
        public int showChart;
        public List<String> in_date;
        public List<ChartModelBean> chartModel;

        public static class BaseInfoBean {

            public String sn;
            public String starttime;
            public String endtime;
            public String remark;
        }

        public static class ChartModelBean implements Serializable{
            public boolean isSelect;
            public String title;
            public String text;
            public List<ShowDataDataBean> data;

            public static class ShowDataDataBean implements Serializable{

                public String unit;
                public List<ListBean> list;

                public static class ListBean implements Serializable{

                    public String name;
                    public List<String> value;
                }
            }
        }
    }
}
