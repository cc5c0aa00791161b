/*
 * Lists the flow meters of an energy system, each row showing the device name, comboxSn, brand and
 * model. A null list is allowed: getCount reports 0 and getItem returns null, so the adapter can
 * be set before data loads and filled later by update. Rows come from item_energysystem_flow, with
 * a holder stored in the tag of each view.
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

public class EnergySystemFlowListAdapter extends BaseAdapter {
    private Context mContext;
    private List<EnergySystemDetailMsgBean.DataBean.FlowBean> mList;

    public EnergySystemFlowListAdapter(Context mContext, List<EnergySystemDetailMsgBean.DataBean.FlowBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // Returning 0 for a null list keeps the widget from calling getView, so getView's direct
        // mList reads are only reached once a list is present.
        return mList == null ? 0 : mList.size();
    }

    public void update(List<EnergySystemDetailMsgBean.DataBean.FlowBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public EnergySystemDetailMsgBean.DataBean.FlowBean getItem(int position) {
        // A null list yields a null item, while an out-of-range position on a real list throws
        // from List.get.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // New views are inflated only here; constructing the holder tags the view so the next
            // line finds it.
            convertView = View.inflate(mContext, R.layout.item_energysystem_flow, null);
            EnergySystemFlowViewHolder holder = new EnergySystemFlowViewHolder(convertView);
        }
        EnergySystemFlowViewHolder holder = (EnergySystemFlowViewHolder) convertView.getTag();
        holder.name.setText(mList.get(position).deviceName);
        holder.number.setText(mList.get(position).comboxSn);
        holder.brand.setText(mList.get(position).brand);
        holder.model.setText(mList.get(position).model);
        return convertView;
    }


    public class EnergySystemFlowViewHolder {
        @ViewInject(R.id.energy_detail_flow_name)
        private TextView name;
        @ViewInject(R.id.energy_detail_flow_number)
        private TextView number;
        @ViewInject(R.id.energy_detail_flow_brand)
        private TextView brand;
        @ViewInject(R.id.energy_detail_flow_model)
        private TextView model;

        /**
         * Sets itself as the view's tag and then lets xUtils inject the four TextViews by id.
         */
        public EnergySystemFlowViewHolder(View convertView) {
            convertView.setTag(this);
            ViewUtils.inject(this, convertView);
        }
    }
}
