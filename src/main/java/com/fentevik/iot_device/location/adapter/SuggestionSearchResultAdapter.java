/*
 * Adapts map search suggestions to the single-choice list. Each row is labelled with the
 * suggestion's key text. The chosen flag is read from and written to each SuggestionResultBean
 * wrapper, so the suggestion info itself stays untouched.
 */
package com.fentevik.iot_device.location.adapter;

import android.content.Context;

import com.fentevik.iot_device.location.bean.SuggestionResultBean;

import java.util.List;

/**
 * Places the map search suggests for the typed text, by their suggested name.
 */
public class SuggestionSearchResultAdapter extends SelectResultAdapter<SuggestionResultBean> {

    public SuggestionSearchResultAdapter(Context context, List<SuggestionResultBean> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(SuggestionResultBean item) {
        return item.suggestionInfo.key;
    }

    @Override
    protected boolean isSelect(SuggestionResultBean item) {
        return item.isSelect;
    }

    @Override
    protected void setSelect(SuggestionResultBean item, boolean select) {
        item.isSelect = select;
    }
}
