/*
 * Home screen response gathering device counts, daily notices, job counts, a report summary and
 * advertisement entries. Compressors, flow meters and electric meters each get their own count
 * class with different fields; for example, flow meters report only online and offline counts.
 * Report values are strings, while all the counts are ints.
 */
package com.fentevik.iot_device.bean;

import java.util.ArrayList;

public class HomeDataBean {

    public int code;
    public String msg;
    public HomeDataDetailBean data;

    public static class HomeDataDetailBean {
        public Compressor compressor;
        public FlowMeter flowMeter;
        public ElecMeter elecMeter;
        public EveryDayNotice everyDayNotice;
        public WorkData jobs;
        public Report report;
        /**
         * adList is declared as ArrayList rather than List, so callers can use it as an ArrayList
         * without a cast.
         */
        public ArrayList<Ad> adList;

        public static class Report {
            public String station;
            public String flow;
            public String energyefficiency;
        }

        public static class WorkData {
            public int todo;
            public int finish;
        }

        public static class ElecMeter {
            public int all;
            public int onLine;
            public int offLine;
        }

        public static class FlowMeter {
            public int onLine;
            public int offLine;
        }

        public static class Compressor {
            public int all;
            public int run;
            public int stop;
            public int offLine;
            public int alarm;
            public int lowRate;
            public int onLine;
            public int service;
        }


        public static class EveryDayNotice {

            /**
             * Compressor here resolves to EveryDayNotice.Compressor below, not the count class of
             * the same name in HomeDataDetailBean, because the nearer member type shadows the
             * outer one.
             */
            public Compressor compressor;
            public Flow flow;
            public Elec elec;

            public static class Flow {
                public String p_id;
                public String name;
                public String field;
                public String timeDesc;
                public String diffTip;
            }

            public static class Elec {
                public String p_id;
                public String name;
                public String field;
                public String timeDesc;
                public String diffTip;
            }

            public static class Compressor {
                public String p_id;
                public String name;
                public String field;
                public String timeDesc;
                public String diffTip;
            }
        }

        public static class Ad {
            public String id;
            public String name;
            public String h5_url;
            public String pic_url;
        }
    }
}
