/*
 * Shows flow meter brands in one-line rows of brand_name; the picked FlowBrandList comes back
 * through getItem at the clicked position.
 */
package com.fentevik.iot_device.adapter.singleselect;

import android.content.Context;

import com.fentevik.iot_device.bean.flowmeter.FlowBrandBean;

import java.util.List;

/**
 * Flow meter brands for the brand choice dialog.
 */
public class AdapterForFlowBrand extends TextRowAdapter<FlowBrandBean.FlowBrandList> {

    public AdapterForFlowBrand(Context context, List<FlowBrandBean.FlowBrandList> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(FlowBrandBean.FlowBrandList item) {
        return item.brand_name;
    }
}
