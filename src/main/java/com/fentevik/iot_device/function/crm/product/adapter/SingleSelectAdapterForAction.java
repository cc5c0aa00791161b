/*
 * Shows each follow-up step in a single-select list by its step text. TextRowAdapter builds the
 * rows and calls getText once per item to get the label.
 */
package com.fentevik.iot_device.function.crm.product.adapter;

import android.content.Context;

import com.fentevik.iot_device.adapter.singleselect.TextRowAdapter;
import com.fentevik.iot_device.bean.AddFollowBean;

import java.util.List;

/**
 * Follow-up steps for the step choice dialog.
 */
public class SingleSelectAdapterForAction extends TextRowAdapter<AddFollowBean.AddFollowStep.StepData> {

    public SingleSelectAdapterForAction(Context context, List<AddFollowBean.AddFollowStep.StepData> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(AddFollowBean.AddFollowStep.StepData item) {
        return item.step;
    }
}
