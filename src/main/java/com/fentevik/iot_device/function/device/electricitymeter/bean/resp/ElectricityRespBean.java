/*
 * Holds a paged list response: code and msg, then DataBean with count, pageNum and a list of
 * ListBean records that share most field names with ElectricityDetailRespBean.DataBean.
 */
package com.fentevik.iot_device.function.device.electricitymeter.bean.resp;

import java.io.Serializable;
import java.util.List;

public class ElectricityRespBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public int count;
        public int pageNum;
        public List<ListBean> list;

        /**
         * Only ListBean is Serializable, so a single row can be passed on in a Bundle while
         * DataBean and the wrapper cannot.
         */
        public static class ListBean implements Serializable{

            public String id;
            public String sn;
            public String status;
            public String brand_id;
            public String addtime;
            public String utime;
            public String admin_id;
            public String plate_sn;
            public String p_name;
            public String combox_sn;
            public String addr;
            public String model_id;
            public String current_ratio;
            public String voltage_ratio;
            public String protol_id;
            public String brand_name;
            public String model_name;
            public String user_name;
            public String login_id;
            /**
             * A plain flag among the record fields; it defaults to false.
             */
            public boolean isSelected;
            public String user_id;
            public String add_staff_id;
        }
    }
}
