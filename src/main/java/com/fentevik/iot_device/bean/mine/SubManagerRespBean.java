/*
 * Holds the company address-book response: data groups staff by department in list, with tips,
 * count, supportNum and selectedIDs alongside. Each StaffListBean carries contact and status
 * fields plus two client-side booleans, isSelect and isSearch.
 */
package com.fentevik.iot_device.bean.mine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 企业通讯录数据
 */
public class SubManagerRespBean  {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String tips;
        public int count;
        public int supportNum;
        public ArrayList<ListBean> list;
        public ArrayList<String> selectedIDs;

        public static class ListBean {

            public String departmentName;
            public List<StaffListBean> staffList;

            /**
             * Only this innermost class implements Serializable; ListBean, DataBean and the outer
             * bean do not.
             */
            public static class StaffListBean implements Serializable {

                public String id;
                public String name;
                public String tag;
                public String job;
                public String color;
                public String mobile;
                /**
                 * Both flags default to false, as Java booleans do.
                 */
                public boolean isSelect;
                public boolean isSearch;
                public String departmentID;
                public String departmentName;
                public String email;
                public String status;
                public String statusTip;
            }
        }
    }
}
