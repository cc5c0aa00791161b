/*
 * Lists water flow meters, one row per meter. Each row shows the combox serial, the name, the
 * user, the brand, the plate serial and an online or offline state with a matching icon. The
 * constructor takes the initial list, and update replaces it and redraws. getView reuses recycled
 * rows through a holder in the row's tag. It sets every label, color and icon on each bind, so a
 * recycled row shows only the current meter.
 */
package com.fentevik.iot_device.adapter.flow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.flowmeter.FlowListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 水流量计适配器
 */

public class FlowMeterItemAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing data; getCount calls size() on it directly, so it must not be null.
     */
    private List<FlowListBean.FlowList.FlowListDetail> mList;

    public FlowMeterItemAdapter(Context context, List<FlowListBean.FlowList.FlowListDetail> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Replaces the list reference and notifies the list view so that it rebinds the visible rows.
     */
    public void update(List<FlowListBean.FlowList.FlowListDetail> l) {
        this.mList = l;
        notifyDataSetChanged();
    }


    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row and holder are created only when the list view has no recycled row to hand
        // over.
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_flow_list, null);
            FlowMeterItemHolder holder = new FlowMeterItemHolder(convertView);
        }
        FlowMeterItemHolder holder = (FlowMeterItemHolder) convertView.getTag();

        // combox_sn fills the serial label and plate_sn fills the model label.
        holder.snView.setText(mList.get(position).combox_sn);
        holder.nameView.setText(mList.get(position).p_name);
        holder.userView.setText(mList.get(position).user_name);
        holder.brandView.setText(mList.get(position).brand_name);
        holder.modelView.setText(mList.get(position).plate_sn);

        // status goes through Integer.valueOf and is compared with 1. Only 1 gives the online
        // text, the login_button_color color and the online icon; any other value gives the
        // home_offline text, the home_status_color color and the offline icon.
        if (Integer.valueOf(mList.get(position).status) == 1) {
            holder.statusView.setText(mContext.getResources().getString(R.string.online));
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.login_button_color));
            holder.iconView.setImageResource(R.drawable.icon_item_air_online_new);

        } else {
            holder.statusView.setText(mContext.getResources().getString(R.string.home_offline));
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.home_status_color));
            holder.iconView.setImageResource(R.drawable.home_offline_icon);
        }

        return convertView;
    }


    public class FlowMeterItemHolder {

        @ViewInject(R.id.item_flow_icon)
        private ImageView iconView;
        @ViewInject(R.id.item_flow_sn)
        private TextView snView;
        @ViewInject(R.id.item_flow_name)
        private TextView nameView;
        @ViewInject(R.id.item_flow_status)
        private TextView statusView;
        @ViewInject(R.id.item_flow_user)
        private TextView userView;
        @ViewInject(R.id.item_flow_brand)
        private TextView brandView;
        @ViewInject(R.id.item_flow_model)
        private TextView modelView;
        @ViewInject(R.id.item_flow_line)
        private View lineView;


        /**
         * Tags the row with this holder before ViewUtils injects the annotated views by id.
         */
        public FlowMeterItemHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }

}
