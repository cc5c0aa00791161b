/*
 * Shows flow meter protocols, each FlowProtolList as one text row of protol_name; TextRowAdapter
 * handles inflation, view reuse and a zero count for a null list.
 */
package com.fentevik.iot_device.adapter.singleselect;

import android.content.Context;

import com.fentevik.iot_device.bean.flowmeter.FlowProtolBean;

import java.util.List;

/**
 * Flow meter protocols for the protocol choice dialog.
 */
public class AdapterForFlowProtol extends TextRowAdapter<FlowProtolBean.FlowProtolList> {

    public AdapterForFlowProtol(Context context, List<FlowProtolBean.FlowProtolList> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(FlowProtolBean.FlowProtolList item) {
        return item.protol_name;
    }
}
