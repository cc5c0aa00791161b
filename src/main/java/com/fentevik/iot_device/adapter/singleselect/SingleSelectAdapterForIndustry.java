/*
 * Shows SampleBean2 industries one per row by the industry field; the id is not drawn but stays in
 * the item that getItem returns.
 */
package com.fentevik.iot_device.adapter.singleselect;

import android.content.Context;

import com.fentevik.iot_device.bean.SampleBean2;

import java.util.List;

/**
 * Industries for the industry choice dialog.
 */
public class SingleSelectAdapterForIndustry extends TextRowAdapter<SampleBean2> {

    public SingleSelectAdapterForIndustry(Context context, List<SampleBean2> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(SampleBean2 item) {
        return item.industry;
    }
}
