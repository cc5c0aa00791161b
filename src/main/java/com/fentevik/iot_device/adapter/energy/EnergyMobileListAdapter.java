/*
 * Lists mobile energy test items, each row showing a user name, an item name, flow and electricity
 * meter names, and a testing or tested state. The item's type string decides whether meter names
 * appear, and its status string picks the label: "1" shows the testing text and any other value
 * the tested text. Rows use item_mobile_energy_list, with a holder stored in each view's tag.
 */
package com.fentevik.iot_device.adapter.energy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.energy.EnergyMobileListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class EnergyMobileListAdapter extends BaseAdapter {
    private Context mContext;
    private List<EnergyMobileListBean.DataBean.ItemBean> mList;

    public EnergyMobileListAdapter(Context mContext, List<EnergyMobileListBean.DataBean.ItemBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so rows are rebound from the new
     * list.
     */
    public void update(List<EnergyMobileListBean.DataBean.ItemBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public EnergyMobileListBean.DataBean.ItemBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new views are inflated; building the holder attaches it as the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_mobile_energy_list, null);
            EnergyMobileListViewHolder holder = new EnergyMobileListViewHolder(convertView);
        }
        EnergyMobileListViewHolder holder = (EnergyMobileListViewHolder) convertView.getTag();
        holder.user.setText(mList.get(position).user_name);
        holder.name.setText(mList.get(position).name);
        // Meter names are written only when type is the string "0". For any other type, these two
        // views are cleared.
        if (mList.get(position).type.equals("0")) {
            holder.flowMeter.setText(mList.get(position).flowmeter_name);
            holder.electricMeter.setText(mList.get(position).electric_name);
        } else {
            // Clearing matters because a recycled view still holds the meter names of the last row
            // it showed.
            holder.flowMeter.setText("");
            holder.electricMeter.setText("");
        }
        // Type and status are both compared with equals on the bean value, so either being null
        // throws; an empty or unknown status shows as tested.
        if (mList.get(position).status.equals("1")) {
            holder.status.setText(mContext.getResources().getString(R.string.testing));
        } else {
            holder.status.setText(mContext.getResources().getString(R.string.tested));
        }
        return convertView;
    }


    public class EnergyMobileListViewHolder {
        @ViewInject(R.id.item_energy_list_name)
        private TextView name;
        @ViewInject(R.id.item_energy_list_user)
        private TextView user;
        @ViewInject(R.id.flow_meter)
        private TextView flowMeter;
        @ViewInject(R.id.electricity_meter)
        private TextView electricMeter;
        @ViewInject(R.id.item_air_status)
        private TextView status;
        @ViewInject(R.id.device_type)
        private TextView deviceType;


        /**
         * Tags the view with this holder and injects the annotated TextViews by id through xUtils.
         */
        public EnergyMobileListViewHolder(View convertView) {
            convertView.setTag(this);
            ViewUtils.inject(this, convertView);
        }

    }


}
