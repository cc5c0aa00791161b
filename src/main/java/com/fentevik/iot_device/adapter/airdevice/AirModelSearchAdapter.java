/*
 * Shows searched compressor models as one-line rows of model_name; the row layout and view reuse
 * come from TextRowAdapter.
 */
package com.fentevik.iot_device.adapter.airdevice;

import android.content.Context;

import com.fentevik.iot_device.adapter.singleselect.TextRowAdapter;
import com.fentevik.iot_device.bean.airdevice.AirModleBean;

import java.util.List;

/**
 * Compressor models found by the search screen.
 */
public class AirModelSearchAdapter extends TextRowAdapter<AirModleBean.AirModle> {

    public AirModelSearchAdapter(Context context, List<AirModleBean.AirModle> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(AirModleBean.AirModle item) {
        // model_id and isSelect are not drawn in the row.
        return item.model_name;
    }
}
