/*
 * Holds a company-info response: a code and message, plus data combining the caller's personal
 * details, the company's details, an integer canEdit flag, a thumb_suffix and a list of child
 * managers, each with id, name, mobile and department.
 */
package com.fentevik.iot_device.bean.mine;

import java.util.List;

/**
 * 公司信息，子账号详情
 */
public class CompanyInfoRespBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public PersonalInfoBean personalInfo;
        public CompanyInfoBean companyInfo;
        public int canEdit;
        public String thumb_suffix;
        public List<ChildManagerBean> childManager;

        public static class PersonalInfoBean {

            public String name;
            public String mobile;
            public String departmentName;
        }

        public static class CompanyInfoBean {

            public String name;
            public String manager;
            public String pic;
            /**
             * Company-level thumb_suffix, held apart from the one directly in DataBean.
             */
            public String thumb_suffix;
        }

        public static class ChildManagerBean {

            public int id;
            public String name;
            public String mobile;
            public String departmentName;
        }
    }
}
