/*
 * Feeds an AdapterView with rows of electricity readings, each showing a name, a value and a unit,
 * plus an icon that is visible only when hasChart equals 1. It shares the item_air_detail_page2
 * row layout and its view ids with the compressor adapter. The held list is read directly on every
 * count and bind, so it must be non-null, and update swaps it for a new list before triggering a
 * redraw.
 */
package com.fentevik.iot_device.adapter.energy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.energy.EnergyLastDataBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ElectricLastDataAdapter extends BaseAdapter {
    private Context mContext;
    private List<EnergyLastDataBean.DataBean.ElecBean.DataListBeanXX> mList;

    public ElectricLastDataAdapter(Context mContext, List<EnergyLastDataBean.DataBean.ElecBean.DataListBeanXX> data) {
        this.mContext = mContext;
        this.mList = data;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Stores the caller's list by reference and notifies observers; any later change the caller
     * makes to that list appears on the next redraw.
     */
    public void update(List<EnergyLastDataBean.DataBean.ElecBean.DataListBeanXX> data) {
        this.mList = data;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New row views are inflated only here; the holder constructor attaches itself as the tag,
        // and that tag lets reused views skip the id lookups.
        if (convertView==null){
            convertView = View.inflate(mContext, R.layout.item_air_detail_page2,null);
            ElectricLastDataViewHolder holder = new ElectricLastDataViewHolder(convertView);
        }
        ElectricLastDataViewHolder holder = (ElectricLastDataViewHolder) convertView.getTag();
        // Any hasChart other than 1, including 0, hides the icon but keeps its space, and setting
        // it on both paths clears the state a reused view had.
        if (mList.get(position).hasChart == 1){
            holder.icon.setVisibility(View.VISIBLE);
        }else{
            holder.icon.setVisibility(View.INVISIBLE);
        }
        holder.type.setText(mList.get(position).name);
        holder.content.setText(mList.get(position).value);
        holder.unit.setText(mList.get(position).unit);
        return convertView;
    }


    public class ElectricLastDataViewHolder{
        @ViewInject(R.id.item_air_detail_page2_type)
        private TextView type;
        @ViewInject(R.id.item_air_detail_page2_content)
        private TextView content;
        @ViewInject(R.id.item_air_detail_page2_unit)
        private TextView unit;
        @ViewInject(R.id.item_air_detail_iv)
        private ImageView icon;

        /**
         * Tags the view with this holder and then injects the annotated TextViews and ImageView by
         * id through xUtils.
         */
        public ElectricLastDataViewHolder(View convertView) {
            convertView.setTag(this);
            ViewUtils.inject(this,convertView);
        }

    }


}
