/*
 * Holds a response envelope for one list page: the payload has statusList entries, the row list
 * and total. ListBean carries most of the fields of OrderDetailBean.BaseInfoBean, without
 * companions, lon, lat, address or city. It implements Serializable, so a single row can go
 * through Java serialization on its own.
 */
package com.fentevik.iot_device.function.crm.order.bean;

import java.io.Serializable;
import java.util.List;

public class OrderListBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public List<StatusListBean> statusList;
        public List<ListBean> list;
        /**
         * total is a string, so a count must be parsed before it is compared with the list size.
         */
        public String total;

        public static class StatusListBean {
            /**
             * This code belongs to one status entry and is separate from the envelope's own code
             * field.
             */
            public int code;
            public String desc;
        }

        public static class ListBean implements Serializable{

            public String id;
            public String order_id;
            public String showOrderId;
            public String nums;
            public String color;
            public String status;
            public String statusName;
            public String type;
            public String typeName;
            public String total_price;
            public String service_type;
            public String serviceTypeName;
            public String device_id;
            public String deviceName;
            public String user_id;
            public String userName;
            public String utime;
            public String audit_staff_id; //审核人
            public String auditStaffName;
            public String builder_staff_id;//工程师
            public String builderStaffName;
            public String add_staff_id;//添加人
            public String addStaffName;
            public String add_time;
            public String admin_id;
            public int canDel;
            public String remark;
            public String invoice;
            public String contactName;
            public String contactTel;
            public String contact_id;
        }
    }
}
