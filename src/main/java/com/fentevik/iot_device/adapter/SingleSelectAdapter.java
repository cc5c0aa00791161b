/*
 * Shows SampleBean1 options one per row by name; the id is not drawn but stays in the item that
 * getItem returns.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;

import com.fentevik.iot_device.adapter.singleselect.TextRowAdapter;
import com.fentevik.iot_device.bean.SampleBean1;

import java.util.List;

/**
 * Options (id and name) for the single choice dialogs.
 */
public class SingleSelectAdapter extends TextRowAdapter<SampleBean1> {

    public SingleSelectAdapter(Context context, List<SampleBean1> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(SampleBean1 item) {
        return item.name;
    }
}
