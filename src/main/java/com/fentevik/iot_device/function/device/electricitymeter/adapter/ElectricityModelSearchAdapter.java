/*
 * Lists electricity meter models in a single-select list, labelling each row with the item's
 * model_name. TextRowAdapter draws the rows and calls getText once per item.
 */
package com.fentevik.iot_device.function.device.electricitymeter.adapter;

import android.content.Context;

import com.fentevik.iot_device.adapter.singleselect.TextRowAdapter;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityModelRespBean;

import java.util.List;

/**
 * Electricity meter models found by the search screen.
 */
public class ElectricityModelSearchAdapter extends TextRowAdapter<ElectricityModelRespBean.DataBean> {

    public ElectricityModelSearchAdapter(Context context, List<ElectricityModelRespBean.DataBean> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(ElectricityModelRespBean.DataBean item) {
        return item.model_name;
    }
}
