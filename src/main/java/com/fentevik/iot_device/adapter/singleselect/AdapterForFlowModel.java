/*
 * Shows flow meter models, one FlowModelList per row by model_name; the caller gets the chosen
 * entry back by position through getItem.
 */
package com.fentevik.iot_device.adapter.singleselect;

import android.content.Context;

import com.fentevik.iot_device.bean.flowmeter.FlowModelBean;

import java.util.List;

/**
 * Flow meter models for the model choice dialog.
 */
public class AdapterForFlowModel extends TextRowAdapter<FlowModelBean.FlowModelList> {

    public AdapterForFlowModel(Context context, List<FlowModelBean.FlowModelList> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(FlowModelBean.FlowModelList item) {
        // A null model_name shows as an empty row.
        return item.model_name;
    }
}
