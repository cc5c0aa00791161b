/*
 * Supplies list rows for energy readings, each a name, value and unit, with a chart icon shown
 * only when the row's hasChart is 1. Rows come from item_air_detail_page2, and a holder stored in
 * each view's tag carries the injected widgets between binds. The list passed in at construction
 * or through update is kept as given and indexed directly, so a null list fails on the first
 * getCount.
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

public class EnergyLastDataAdapter extends BaseAdapter {
    private Context mContext;
    private List<EnergyLastDataBean.DataBean.EnergyBean.DataListBeanXXX> mList;

    public EnergyLastDataAdapter(Context mContext, List<EnergyLastDataBean.DataBean.EnergyBean.DataListBeanXXX> data) {
        this.mContext = mContext;
        this.mList = data;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Replaces the list reference and triggers notifyDataSetChanged so the widget re-queries count
     * and rows.
     */
    public void update(List<EnergyLastDataBean.DataBean.EnergyBean.DataListBeanXXX> data) {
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
        // Only a fresh view needs inflating; its holder is created and tagged here, and getTag
        // then retrieves it the same way for reused views.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_air_detail_page2, null);
            EnergyLastDataViewHolder holder = new EnergyLastDataViewHolder(convertView);
        }
        EnergyLastDataViewHolder holder = (EnergyLastDataViewHolder) convertView.getTag();
        // Visibility is written on every bind, so a reused row cannot keep an icon from the item
        // it showed before; for example, hasChart 2 hides it.
        if (mList.get(position).hasChart == 1) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }
        holder.type.setText(mList.get(position).name);
        holder.content.setText(mList.get(position).value);
        holder.unit.setText(mList.get(position).unit);
        return convertView;
    }


    public class EnergyLastDataViewHolder {
        @ViewInject(R.id.item_air_detail_page2_type)
        private TextView type;
        @ViewInject(R.id.item_air_detail_page2_content)
        private TextView content;
        @ViewInject(R.id.item_air_detail_page2_unit)
        private TextView unit;
        @ViewInject(R.id.item_air_detail_iv)
        private ImageView icon;

        /**
         * The order tag-then-inject leaves the view carrying a holder whose fields xUtils has
         * filled from the layout ids.
         */
        public EnergyLastDataViewHolder(View convertView) {
            convertView.setTag(this);
            ViewUtils.inject(this, convertView);
        }

    }


}
