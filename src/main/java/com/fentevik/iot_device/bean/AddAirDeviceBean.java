/*
 * Holds the response used when adding or editing an air device: option lists for the selection
 * screens plus the current device record in info. Brands extends LitePal's DataSupport, so brand
 * rows can be saved to the local database. It also implements Serializable, so brands can be
 * passed between components. brandPlc links the brands list to the plcs list by their ids.
 */
package com.fentevik.iot_device.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class AddAirDeviceBean {

    public int code;
    public String msg;
    public AddFlowDevice data;

    public static class AddFlowDevice {
        public List<SampleBean1> fc;
        public List<Node> nodeList;
        public List<SampleBean2> industry;
        public List<Brands> brands;
        public List<Plcs> plcs;

        public static class Plcs {
            public int plc_id;
            public String plc_name;
        }

        /**
         * isSelect and type are ordinary fields of the brand, so a saved row carries its selection
         * mark along with its id and name.
         */
        public static class Brands extends DataSupport implements Serializable {
            public int brand_id;
            public String brand_name;
            public boolean isSelect;
            public int type;

            public int getBrand_id() {
                return brand_id;
            }

            public void setBrand_id(int brand_id) {
                this.brand_id = brand_id;
            }

            public String getBrand_name() {
                return brand_name;
            }

            public void setBrand_name(String brand_name) {
                this.brand_name = brand_name;
            }

            /**
             * These accessors read and write the same public fields, so code using either the
             * fields or the accessors sees the same value.
             */
            public boolean isSelect() {
                return isSelect;
            }

            public void setSelect(boolean select) {
                isSelect = select;
            }
        }

        public static class Node {
            public String name;
            public int NodeNum;
        }

        public AirDevice info;
        public int isShowDeviceUser;
        /**
         * Keys are brand_id values and each list holds plc_id values from plcs. For example, {3:
         * [1, 4]} pairs brand 3 with PLCs 1 and 4. A brand missing from the map has no PLCs
         * listed.
         */
        public Map<Integer, List<Integer>> brandPlc;

        public static class AirDevice {
            public String cSn;// 序列号
            public String time1;// 开始时间
            public String time2;// 结束时间
            public float ratedPower;// 额定功率
            public float ratedSpeed;// 额定转速
            public float ratedPressure;// 额定压力
            public float ratedVoltage;// 额定电压
            public float capacity;// 排气量
            public int brandID;// 品牌ID
            public int modelID;// 型号ID
            public int plcID;// plcid
            public String plcName;// plc名称
            public String brandName;// 品牌名称
            public String modelName;// 型号名称
            public String pName;
            public String pSn;
            public String pStation;
            public int id;// 设备id
            public String fcName;
            public int isFc;
            public String flow;
            public String threshold_current_ratio;// 阈值 电流比
            public String current_ratio;// 当前值电 流比
            public String voltage_ratio;// 电压比
            public String made_num;// 制造序列号
            public String madeDate;// 出厂时间
            public String dew_temp;// 露点温度
            public String in_temp;
            public int coolDown;
            public int nodeNum;
            public String pr;
            public String brandDiy;// 自定义品牌名称
            public String nodeName;// 节点名称
            public int industryID;// 所属行业id
            public String industryName;// 所属行业name
            public int pUserID;
            public String pUser;
        }
    }
}
