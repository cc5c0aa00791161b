package com.fentevik.iot_device.location.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.fentevik.iot_device.adapter.singleselect.TextRowAdapter;

import java.util.List;

/**
 * Places found by the map search, of which one is the chosen one (its isSelect flag); a tap moves
 * the choice there through resetState and the confirm button reads it with getSelectPoiInfoSt.
 */
public abstract class SelectResultAdapter<T> extends TextRowAdapter<T> {

    public SelectResultAdapter(Context context, List<T> list) {
        super(context, list);
    }

    protected abstract boolean isSelect(T item);

    protected abstract void setSelect(T item, boolean select);

    @Override
    protected int getLayoutId() {
        return android.R.layout.simple_list_item_single_choice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((Checkable) view).setChecked(isSelect(list.get(position)));
        return view;
    }

    public void setData(List<T> list) {
        update(list);
    }

    public void resetState(int position) {
        for (int i = 0; i < list.size(); i++) {
            setSelect(list.get(i), i == position);
        }
        notifyDataSetChanged();
    }

    /**
     * The chosen place, or null when none is chosen.
     */
    public T getSelectPoiInfoSt() {
        for (T item : list) {
            if (isSelect(item)) {
                return item;
            }
        }
        return null;
    }
}
