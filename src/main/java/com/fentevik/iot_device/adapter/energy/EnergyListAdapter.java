/*
 * Lists energy monitoring points, each row showing the user name, the point name, the flow meter
 * and electricity meter text, and an online or offline state. Each row's status string sets the
 * status label, its text color and the icon background together: "1" means online and any other
 * value offline. Rows use item_energy_list and are reused through the holder stored in each view's
 * tag, and getItem returns the typed bean so callers need no cast.
 */
package com.fentevik.iot_device.adapter.energy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.energy.EnergyListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class EnergyListAdapter extends BaseAdapter {
    private Context mContext;
    private List<EnergyListBean.DataBean.ListBean> mList;

    public EnergyListAdapter(Context mContext, List<EnergyListBean.DataBean.ListBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws; changes the caller makes to
     * that list appear on the next redraw.
     */
    public void update(List<EnergyListBean.DataBean.ListBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public EnergyListBean.DataBean.ListBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and holder creation happen only for a new view, because the holder tags the
        // view it is built for.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_energy_list, null);
            EnergyListViewHolder holder = new EnergyListViewHolder(convertView);
        }
        EnergyListViewHolder holder = (EnergyListViewHolder) convertView.getTag();
        holder.user.setText(mList.get(position).user_name);
        holder.name.setText(mList.get(position).p_name);
        holder.flowMeter.setText(mList.get(position).flowmeter);
        holder.electricMeter.setText(mList.get(position).elec);
        // equals is called on status, so a null status throws; every value other than "1",
        // including an empty string, takes the offline branch.
        if (mList.get(position).status.equals("1")) {
            holder.status.setText(mContext.getResources().getString(R.string.home_online));
            // Each branch sets label, color and icon together so a recycled row carries nothing
            // over from the state it showed before.
            holder.icon.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_energy_list));
            holder.status.setTextColor(mContext.getResources().getColor(R.color.login_button_color));
        } else {
            holder.icon.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_un_energy_list));
            holder.status.setText(mContext.getResources().getString(R.string.home_offline));
            holder.status.setTextColor(mContext.getResources().getColor(R.color.color3));
        }
        return convertView;
    }


    public class EnergyListViewHolder {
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
        @ViewInject(R.id.item_energy_icon)
        private ImageView icon;


        /**
         * Attaches itself as the view's tag, then xUtils assigns each annotated field from its
         * view id.
         */
        public EnergyListViewHolder(View convertView) {
            convertView.setTag(this);
            ViewUtils.inject(this, convertView);
        }

    }


}
