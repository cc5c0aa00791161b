/*
 * Adds tap handling to the rows drawn by ElectricitySelectAdapter. The selection is stored on the
 * items themselves, not in the adapter, so any holder of the same list can read which meters are
 * ticked.
 */
package com.fentevik.iot_device.function.device.electricitymeter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fentevik.iot_device.adapter.station.ElectricitySelectAdapter;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityRespBean;

import java.util.List;

/**
 * Electricity meters to tick several of: a tap on a row flips the item's isSelected flag and
 * tells the listener which position was ticked or unticked.
 */
public class ElectricityItemSelectAdapter extends ElectricitySelectAdapter {

    private OnItemSelectListener mOnItemSelectListener;

    public ElectricityItemSelectAdapter(Context context, List<ElectricityRespBean.DataBean.ListBean> list, OnItemSelectListener listener) {
        super(context, list);
        mOnItemSelectListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // A fresh listener is set on every getView call, recycled views included, so each row's
        // handler always uses the position it was last bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ElectricityRespBean.DataBean.ListBean item = getLists().get(position);
                item.isSelected = !item.isSelected;
                // Redraws before the callback, so the tick changes even when no listener was
                // given.
                notifyDataSetChanged();
                if (mOnItemSelectListener == null) {
                    return;
                }
                // The flag after the flip picks the callback: a row that was off calls
                // onItemSelect, and a row that was on calls onItemDelSelect.
                if (item.isSelected) {
                    mOnItemSelectListener.onItemSelect(position);
                } else {
                    mOnItemSelectListener.onItemDelSelect(position);
                }
            }
        });
        return view;
    }

    public interface OnItemSelectListener {
        void onItemSelect(int position);

        void onItemDelSelect(int position);
    }
}
