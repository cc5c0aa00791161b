/*
 * Shows alarm readings, each AlarmParams drawn as one text row of its desc field; the chosen entry
 * is read back by position with getItem.
 */
package com.fentevik.iot_device.adapter.singleselect;

import android.content.Context;

import com.fentevik.iot_device.bean.flowmeter.AlarmParamsBean;

import java.util.List;

/**
 * Alarm readings, by their label, for the reading choice dialog.
 */
public class SingleSelectAdapterForParams extends TextRowAdapter<AlarmParamsBean.AlarmParams> {

    public SingleSelectAdapterForParams(Context context, List<AlarmParamsBean.AlarmParams> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(AlarmParamsBean.AlarmParams item) {
        return item.desc;
    }
}
