/*
 * Lists the electricity meters of an energy system, each row showing the device name, comboxSn,
 * brand and model. getCount and getItem accept a null list, reporting no rows and a null item, so
 * the adapter can be created before data arrives and filled later through update. Rows are
 * inflated from item_energysystem_elec and reused through the holder in each view's tag.
 */
package com.fentevik.iot_device.adapter.energy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.energy.EnergySystemDetailMsgBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class EnergySystemElecListAdapter extends BaseAdapter {
    private Context mContext;
    private List<EnergySystemDetailMsgBean.DataBean.EleBean> mList;

    public EnergySystemElecListAdapter(Context mContext, List<EnergySystemDetailMsgBean.DataBean.EleBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so the widget does not call getView, which is why
        // getView can read mList without its own null check.
        return mList == null ? 0 : mList.size();
    }

    public void update(List<EnergySystemDetailMsgBean.DataBean.EleBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public EnergySystemDetailMsgBean.DataBean.EleBean getItem(int position) {
        // For a non-null list, a position outside 0 to size-1 still throws as List.get does.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The holder created for the new view becomes its tag, and the getTag call below reads
            // it back.
            convertView = View.inflate(mContext, R.layout.item_energysystem_elec, null);
            EnergySystemElecViewHolder holder = new EnergySystemElecViewHolder(convertView);
        }
        EnergySystemElecViewHolder holder = (EnergySystemElecViewHolder) convertView.getTag();
        holder.name.setText(mList.get(position).deviceName);
        holder.number.setText(mList.get(position).comboxSn);
        holder.brand.setText(mList.get(position).brand);
        holder.model.setText(mList.get(position).model);
        return convertView;
    }


    public class EnergySystemElecViewHolder {
        @ViewInject(R.id.energy_detail_ele_name)
        private TextView name;
        @ViewInject(R.id.energy_detail_ele_number)
        private TextView number;
        @ViewInject(R.id.energy_detail_ele_brand)
        private TextView brand;
        @ViewInject(R.id.energy_detail_ele_model)
        private TextView model;

        /**
         * Attaches itself as the tag and then injects the four TextViews by their ids.
         */
        public EnergySystemElecViewHolder(View convertView) {
            convertView.setTag(this);
            ViewUtils.inject(this, convertView);
        }
    }
}
