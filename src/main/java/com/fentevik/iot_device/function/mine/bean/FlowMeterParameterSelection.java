/*
 * Reply shape for the checkmode request: status fields plus standard, flow and speed ranges, each
 * a min, max and unit, with flow split into an hourly and a per-minute range.
 */
package com.fentevik.iot_device.function.mine.bean;

public class FlowMeterParameterSelection {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {

        /**
         * Both fragments rewrite an empty array for standard or speed into an empty object before
         * parsing, so these fields bind as objects.
         */
        public StandardBean standard;
        public FlowBean flow;
        public SpeedBean speed;

        public static class StandardBean {

            public double min;
            public double max;
            public String unit;
        }

        public static class FlowBean {

            public HourBean hour;
            public MinBean min;

            public static class HourBean {

                public double min;
                public double max;
                public String unit;
            }

            public static class MinBean {

                public double min;
                public double max;
                public String unit;
            }
        }

        public static class SpeedBean {

            public int min;
            public int max;
            public String unit;
        }
    }
}
