/*
 * Shows compressor models by model_name in one-line rows, the same text AirModelSearchAdapter
 * draws; the entry's isSelect is not used here.
 */
package com.fentevik.iot_device.adapter.singleselect;

import android.content.Context;

import com.fentevik.iot_device.bean.airdevice.AirModleBean;

import java.util.List;

/**
 * Compressor models for the model choice dialog.
 */
public class SingleSelectAdapterForAirModle extends TextRowAdapter<AirModleBean.AirModle> {

    public SingleSelectAdapterForAirModle(Context context, List<AirModleBean.AirModle> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(AirModleBean.AirModle item) {
        return item.model_name;
    }
}
