/*
 * Defines the action strings for app-internal broadcasts, grouped by feature. Each one is PREFIX
 * plus an upper-case suffix. A receiver only reacts when its IntentFilter uses the same constant
 * as the sender; OrderListActivity, for example, listens on updateOrderListAction to reload its
 * orders.
 */
package com.fentevik.iot_device.constant;

/**
 * 广播 action: app-internal broadcasts that tell open lists to reload.
 */
public class BroadcastActions {

    /**
     * The package-style prefix keeps these actions apart from those of the system and other apps;
     * changing it changes every action at once, so senders and receivers built from these
     * constants stay matched.
     */
    private static final String PREFIX = "com.fentevik.iot_device.action.";

    // 空压机
    public static final String updateAirListAction = PREFIX + "UPDATE_AIR_LIST";
    public static final String updateAirCountAction = PREFIX + "UPDATE_AIR_COUNT";
    public static final String deleteAirItemAction = PREFIX + "DELETE_AIR_ITEM";

    // 流量计
    public static final String ACTION_REFRESH_LIST = PREFIX + "REFRESH_FLOW_LIST";
    public static final String ACTION_ITEM_REMOVED = PREFIX + "DELETE_FLOW_ITEM";

    // 电表
    public static final String updateElectricityListAction = PREFIX + "UPDATE_ELECTRICITY_LIST";
    public static final String deleteElectricityItemAction = PREFIX + "DELETE_ELECTRICITY_ITEM";

    // 干燥机
    public static final String updateDryerListAction = PREFIX + "UPDATE_DRYER_LIST";
    public static final String deleteDryerItemAction = PREFIX + "DELETE_DRYER_ITEM";

    // 露点仪
    public static final String updateDewListAction = PREFIX + "UPDATE_DEW_LIST";
    public static final String deleteDewItemAction = PREFIX + "DELETE_DEW_ITEM";

    // 压力变送器
    public static final String updatePressureTransmittersListAction = PREFIX + "UPDATE_PRESSURE_TRANSMITTERS_LIST";
    public static final String deletePressureTransmittersItemAction = PREFIX + "DELETE_PRESSURE_TRANSMITTERS_ITEM";

    // 站房
    public static final String updateStationListAction = PREFIX + "UPDATE_STATION_LIST";
    /**
     * Grouped with the station actions, but it targets the compare chart rather than a list.
     */
    public static final String updateCompareChartAction = PREFIX + "UPDATE_COMPARE_CHART";

    // 能效
    public static final String updateEnergyListAction = PREFIX + "UPDATE_ENERGY_LIST";
    public static final String updateEnergySystemListAction = PREFIX + "UPDATE_ENERGY_SYSTEM_LIST";
    public static final String updateEnergyLoseListAction = PREFIX + "UPDATE_ENERGY_LOSE_LIST";
    public static final String updateEnergySystemLoseListAction = PREFIX + "UPDATE_ENERGY_SYSTEM_LOSE_LIST";

    // 客户 / 潜在客户
    public static final String updateCustomerAction = PREFIX + "UPDATE_CUSTOMER";
    public static final String REFRESH_POTENTIAL_LIST = PREFIX + "UPDATE_POTENTIAL_LIST";

    // 订单
    public static final String updateOrderListAction = PREFIX + "UPDATE_ORDER_LIST";
    public static final String deleteOrderItemAction = PREFIX + "DELETE_ORDER_ITEM";

    // 产品
    public static final String updateProductListAction = PREFIX + "UPDATE_PRODUCT_LIST";

    // 消息
    public static final String ACTION_NEW_MESSAGE = PREFIX + "NEW_MESSAGE";
    public static final String updateAppNotificationNum = PREFIX + "UPDATE_NOTIFICATION_NUM";
}
