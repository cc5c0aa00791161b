package com.fentevik.iot_device.bean.energy;

import com.fentevik.iot_device.bean.station.RealTimeDataBean;

import java.util.List;

/**
 * Latest readings of an energy-efficiency unit, per device (compressor, flow meter, electricity
 * meter) and for the unit itself (energy, with more figures). Every reading is the same entry as
 * a station's real-time reading.
 */
public class EnergyLastDataBean {

    public DataBean data;

    public static class DataBean {
        public String time;
        public String compressor_id;
        public String flowmeter_id;
        public String elec_id;
        public List<CompressorBean> compressor;
        public List<FlowmeterBean> flowmeter;
        public List<ElecBean> elec;
        public List<EnergyBean> energy;

        public static class CompressorBean {
            public String lastTime;
            public List<DataListBean> dataList;

            public static class DataListBean extends RealTimeDataBean.RealTimeList.ListData.DataListBean {
            }
        }

        public static class FlowmeterBean {
            public String lastTime;
            public List<DataListBeanX> dataList;

            public static class DataListBeanX extends RealTimeDataBean.RealTimeList.ListData.DataListBean {
            }
        }

        public static class ElecBean {
            public String lastTime;
            public List<DataListBeanXX> dataList;

            public static class DataListBeanXX extends RealTimeDataBean.RealTimeList.ListData.DataListBean {
            }
        }

        public static class EnergyBean {
            public String lastTime;
            public List<DataListBeanXXX> dataList;
            public List<EnergyDataMore> more;

            public static class DataListBeanXXX extends RealTimeDataBean.RealTimeList.ListData.DataListBean {
            }

            /**
             * A further figure; type tells which chart it opens.
             */
            public static class EnergyDataMore extends RealTimeDataBean.RealTimeList.ListData.DataListBean {
                public String type;
            }
        }
    }
}
