/*
 * Shows gateway nodes as one-line rows of each Node's name; update from TextRowAdapter swaps in a
 * new node list, keeping it as given.
 */
package com.fentevik.iot_device.adapter.singleselect;

import android.content.Context;

import com.fentevik.iot_device.bean.AddAirDeviceBean;

import java.util.List;

/**
 * Gateway nodes for the node choice dialog.
 */
public class SingleSelectAdapterForNode extends TextRowAdapter<AddAirDeviceBean.AddFlowDevice.Node> {

    public SingleSelectAdapterForNode(Context context, List<AddAirDeviceBean.AddFlowDevice.Node> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(AddAirDeviceBean.AddFlowDevice.Node item) {
        return item.name;
    }
}
