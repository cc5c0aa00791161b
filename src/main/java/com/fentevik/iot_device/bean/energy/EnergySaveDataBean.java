package com.fentevik.iot_device.bean.energy;

import java.util.List;

/**
 * An energy-saving estimate: old and new unit consumption, and per period (time_type) the
 * energy of the old and new equipment and what is saved.
 */
public class EnergySaveDataBean {

    public DataBean data;

    public static class DataBean {
        public String old_encon;
        public String new_encon;
        public String encon_unit;
        public List<ListBean> encon_info;

        public static class ListBean {
            public String time_type;
            public String old_energy;
            public String new_energy;
            public String energy_unit;
            public String encon_energy;
            public String total;
            public String total_unit;
        }
    }
}
