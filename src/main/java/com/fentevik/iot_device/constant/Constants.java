package com.fentevik.iot_device.constant;

public class Constants {

    /** Received by PressureTransmittersActivity as BroadcastActions.updatePressureTransmittersListAction. */
    public static final String UPDATE_PRESSURE_TRANSMITTERS_LIST_ACTION = BroadcastActions.updatePressureTransmittersListAction;
}
