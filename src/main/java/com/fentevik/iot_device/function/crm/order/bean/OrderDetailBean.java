/*
 * Holds a response envelope whose DataBean groups one BaseInfoBean record, a GoodListsBean with
 * two product lists, a list of ButtonBean entries and five int flags. Only BaseInfoBean, its
 * Companion and GoodsBean implement Serializable. Those three can go through Java serialization on
 * their own, while OrderDetailBean, DataBean, ButtonBean and GoodListsBean cannot.
 */
package com.fentevik.iot_device.function.crm.order.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 工单详情
 */
public class OrderDetailBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public BaseInfoBean baseInfo;
        public GoodListsBean goodLists;
        public List<ButtonBean> button;
        public int canEdit;
        public int canEditCompanions;
        public int orderCommentStatus;
        public int isRemindReturn;
        public int notify;

        public static class ButtonBean {
            public String title;
            public int active;
        }

        /**
         * Nearly every field here is a string, ids included, and canDel is the one int. Numeric
         * values such as total_price, lon and lat must be parsed before any arithmetic.
         */
        public static class BaseInfoBean implements Serializable {
            public String id;
            public String order_id;
            public String nums;
            public String color;
            public String status;
            public String statusName;
            public String type;
            public String typeName;
            public String service_type;
            public String serviceTypeName;
            public String device_id;
            public String deviceName;
            public String user_id;
            public String userName;
            public String under_warranty;
            public String utime;
            public String audit_staff_id;
            public String auditStaffName;
            public String builder_staff_id;
            public String builderStaffName;
            public String add_staff_id;
            public String addStaffName;
            public String add_time;
            public int canDel;
            public String admin_id;
            public String remark;
            public String invoice;
            public String total_price;
            public String contactName;
            public String contactTel;
            public String contact_id;
            public String lon;
            public String lat;
            public String address;
            public String next_staff_id;
            public String builderStaffTel;
            public String showOrderId;
            public String city;

            /**
             * The ArrayList and the Serializable Companion keep this field serializable along with
             * BaseInfoBean. A list element type that did not implement Serializable would make
             * writing the whole bean fail.
             */
            public ArrayList<Companion> companions;

            public static class Companion implements Serializable{

                public String name;
                public String id;
            }
        }

        public static class GoodListsBean {
            /**
             * parts and goods share the GoodsBean type, so the same fields and defaults apply to
             * both lists.
             */
            public ArrayList<GoodsBean> parts;
            public ArrayList<GoodsBean> goods;

            public static class GoodsBean implements Serializable {
                public String id;
                public String order_id;
                public String product_id;
                public String title;
                public String pn;
                public String market_price;
                public String sale_price;
                public String order_price;
                public int pType;
                public String product_type;
                public String brand;
                public String model;
                /**
                 * Quantities are strings that start at "1" rather than null, so a bean made with
                 * the no-arg constructor already holds a quantity of one.
                 */
                public String nums = "1";
                public String total_price;
                public String pic;
                public String category;
                public String product_name;
                public String utime;
                public List<String> point;

                /**
                 * Of the local_ and delete_before_ copies, the quantity copies start at "1" like
                 * nums, while local_price and delete_before_price start null.
                 */
                public String local_price;
                public String local_nums = "1";
                public String delete_before_price;
                public String delete_before_nums = "1";

                /**
                 * On every new instance isSelect and isEdit start false and type starts at 1.
                 */
                public boolean isSelect;
                public boolean isEdit;
                public int type = 1;

                /**
                 * The body is empty, but the field initializers above still run, so each instance
                 * gets those defaults.
                 */
                public GoodsBean() {

                }

            }
        }
    }
}
