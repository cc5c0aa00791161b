/*
 * Lists energy systems, one row per item, showing the user name, the device name and the serial
 * numbers of the item's flow meters and electricity meters. A caller builds it with an initial
 * list and calls update to swap the list and redraw. getView inflates a row only when no recycled
 * view is passed and reads the view holder from the row's tag. It rebuilds both meter strings from
 * the item's nested lists each time a row is bound.
 */
package com.fentevik.iot_device.adapter.energy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.energy.EnergySystemListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 能源系统列表适配器
 */

public class EnergySystemListAdapter extends BaseAdapter {


    private Context mContext;
    /**
     * Backing data; getCount calls size() on it directly, so it must not be null.
     */
    private List<EnergySystemListBean.DataBean.ItemBean> mList;

    public EnergySystemListAdapter(Context context, List<EnergySystemListBean.DataBean.ItemBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public void update(List<EnergySystemListBean.DataBean.ItemBean> l) {
        mList = l;
        notifyDataSetChanged();
    }

    @Override
    public EnergySystemListBean.DataBean.ItemBean getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating and tagging happen only for fresh rows; recycled rows already carry their
        // holder.
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_energy_list, null);
            EnergySystemListHolder holder = new EnergySystemListHolder(convertView);
        }
        EnergySystemListHolder holder = (EnergySystemListHolder) convertView.getTag();
        holder.userView.setText(mList.get(position).username);
        holder.nameView.setText(mList.get(position).device_name);

        // Each serial is followed by one space; for example, sn values A1 and B2 give "A1 B2 ". A
        // null or empty flow list leaves the label untouched.
        if (mList.get(position).flow != null && mList.get(position).flow.size() > 0) {
            String flowSn = "";
            for (int i = 0; i < mList.get(position).flow.size(); i++) {
                flowSn += mList.get(position).flow.get(i).sn + " ";
            }
            holder.flowMeterView.setText(flowSn);
        }
        // Electricity meter serials are joined the same way, with one trailing space each.
        if (mList.get(position).elec != null && mList.get(position).elec.size() > 0) {
            String elecSn = "";
            for (int i = 0; i < mList.get(position).elec.size(); i++) {
                elecSn += mList.get(position).elec.get(i).sn + " ";
            }
            holder.electricityMeterView.setText(elecSn);
        }


        // Every row gets the same icon background, whatever the item holds.
        holder.iconView.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_energy_list));
        return convertView;
    }

    public class EnergySystemListHolder {

        @ViewInject(R.id.item_energy_list_user)
        private TextView userView;
        @ViewInject(R.id.item_energy_list_name)
        private TextView nameView;
        @ViewInject(R.id.flow_meter)
        private TextView flowMeterView;
        @ViewInject(R.id.electricity_meter)
        private TextView electricityMeterView;

        @ViewInject(R.id.item_energy_icon)
        private ImageView iconView;

        /**
         * Sets the tag before injection so getView can fetch this holder from the row.
         */
        public EnergySystemListHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
