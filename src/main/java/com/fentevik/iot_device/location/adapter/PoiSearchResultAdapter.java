/*
 * Adapts place results to the single-choice list. The row label is the place info's name. The
 * chosen flag is read and written on each PoiInfoSt wrapper, not on the place info inside it.
 */
package com.fentevik.iot_device.location.adapter;

import android.content.Context;

import com.fentevik.iot_device.bean.PoiInfoSt;

import java.util.List;

/**
 * Places around the map centre or found by keyword, by name.
 */
public class PoiSearchResultAdapter extends SelectResultAdapter<PoiInfoSt> {

    public PoiSearchResultAdapter(Context context, List<PoiInfoSt> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(PoiInfoSt item) {
        return item.poiInfo.name;
    }

    @Override
    protected boolean isSelect(PoiInfoSt item) {
        return item.isSelect;
    }

    @Override
    protected void setSelect(PoiInfoSt item, boolean select) {
        item.isSelect = select;
    }
}
