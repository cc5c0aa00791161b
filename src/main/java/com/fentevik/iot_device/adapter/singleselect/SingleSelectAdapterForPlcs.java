/*
 * Shows controllers as single-line rows of plc_name, one Plcs entry per row; a null list gives no
 * rows, since TextRowAdapter counts it as empty.
 */
package com.fentevik.iot_device.adapter.singleselect;

import android.content.Context;

import com.fentevik.iot_device.bean.AddAirDeviceBean;

import java.util.List;

/**
 * Controllers (PLC) for the controller choice dialog.
 */
public class SingleSelectAdapterForPlcs extends TextRowAdapter<AddAirDeviceBean.AddFlowDevice.Plcs> {

    public SingleSelectAdapterForPlcs(Context context, List<AddAirDeviceBean.AddFlowDevice.Plcs> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(AddAirDeviceBean.AddFlowDevice.Plcs item) {
        return item.plc_name;
    }
}
