/*
 * Lists electricity meter brands in a single-select list, labelling each row with the item's
 * brand_name. TextRowAdapter draws the rows and calls getText once per item.
 */
package com.fentevik.iot_device.function.device.electricitymeter.adapter;

import android.content.Context;

import com.fentevik.iot_device.adapter.singleselect.TextRowAdapter;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityBrandRespBean;

import java.util.List;

/**
 * Electricity meter brands found by the search screen.
 */
public class ElectricityBrandSearchAdapter extends TextRowAdapter<ElectricityBrandRespBean.DataBean> {

    public ElectricityBrandSearchAdapter(Context context, List<ElectricityBrandRespBean.DataBean> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(ElectricityBrandRespBean.DataBean item) {
        return item.brand_name;
    }
}
