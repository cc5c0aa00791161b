/*
 * Lists calibre strings as given. Each string is its own row label, so a row shows exactly what
 * the list holds.
 */
package com.fentevik.iot_device.function.mine.adapter;

import android.content.Context;

import com.fentevik.iot_device.adapter.singleselect.TextRowAdapter;

import java.util.List;

/**
 * Pipe calibres for the calibre choice dialog.
 */
public class CalibreListAdapter extends TextRowAdapter<String> {

    public CalibreListAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(String item) {
        return item;
    }
}
