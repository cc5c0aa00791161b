/*
 * Binds flow-meter device rows to item_flow_list views for the list in FlowItemFragment. The
 * fragment creates the adapter with the first page, then replaces the list through update on page
 * 1, or appends to the list returned by getLists and calls notifyDataSetChanged for later pages.
 * Each row shows p_name, brand_name, plate_sn and a status, colored by arrears, near expiry or
 * online state, in that order of priority.
 */
package com.fentevik.iot_device.fragment.flow.newpager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.flowmeter.FlowListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class FlowMeterItemAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Row data, shared with the fragment, which appends to it directly.
     */
    private List<FlowListBean.FlowList.FlowListDetail> mList;

    public FlowMeterItemAdapter(Context mContext, List<FlowListBean.FlowList.FlowListDetail> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Returns the live list, or a fresh empty list when none is set, so additions to that fallback
     * are not kept.
     */
    public List<FlowListBean.FlowList.FlowListDetail> getLists() {
        return mList == null ? new ArrayList<FlowListBean.FlowList.FlowListDetail>() : mList;
    }

    /**
     * Replaces the list reference instead of copying the rows.
     */
    public void update(List<FlowListBean.FlowList.FlowListDetail> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ItemHolder holder;
        // A new view gets its holder through the ItemHolder constructor, which stores itself as
        // the tag, so the getTag call below works for new and recycled views alike.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_flow_list, null);
            holder = new ItemHolder(view);
        }
        holder = (ItemHolder) view.getTag();
        // The serial number and user rows are hidden in every row, though their text is still set.
        holder.snLayout.setVisibility(View.GONE);
        holder.userLayout.setVisibility(View.GONE);
        holder.sn.setText(mList.get(position).combox_sn);
        holder.name.setText(mList.get(position).p_name);
        holder.user.setText(mList.get(position).user_name);
        holder.brand.setText(mList.get(position).brand_name);
        holder.model.setText(mList.get(position).plate_sn);
        // Status priority is arrears, then expire_day of 30 or less, then status 1 for online,
        // else offline. For example, is_expire false with expire_day "7" shows expiring even for
        // an online device.
        if (mList.get(position).is_expire) {
            //欠费显示
            holder.status.setText(mContext.getResources().getString(R.string.arrears));
            holder.status.setTextColor(mContext.getResources().getColor(R.color.home_tab_red));
            holder.line.setBackgroundColor(mContext.getResources().getColor(R.color.home_tab_red));
            holder.icon.setImageResource(R.drawable.icon_item_air_arrears_new);
        } else {
            if (!TextUtils.isEmpty(mList.get(position).expire_day) && Integer.valueOf(mList.get(position).expire_day) <= 30) {
                //临期显示，In maturity
                holder.status.setText(mContext.getResources().getString(R.string.expiring));
                holder.status.setTextColor(mContext.getResources().getColor(R.color.start_color));
                holder.line.setBackgroundColor(mContext.getResources().getColor(R.color.start_color));
                holder.icon.setImageResource(R.drawable.icon_item_air_expiring_new);
            } else {
                if (Integer.valueOf(mList.get(position).status) == 1) {
                    //online 在线
                    holder.status.setText(mContext.getResources().getString(R.string.home_online));
                    holder.status.setTextColor(mContext.getResources().getColor(R.color.login_button_color));
                    holder.line.setBackgroundColor(mContext.getResources().getColor(R.color.login_button_color));
                    holder.icon.setImageResource(R.drawable.icon_item_air_online_new);
                } else {
                    //offline 离线
                    holder.status.setText(mContext.getResources().getString(R.string.home_offline));
                    holder.status.setTextColor(mContext.getResources().getColor(R.color.home_status_color));
                    holder.line.setBackgroundColor(mContext.getResources().getColor(R.color.home_status_color));
                    holder.icon.setImageResource(R.drawable.home_offline_icon);
                }
            }
        }
        return view;
    }

    public class ItemHolder {
        @ViewInject(R.id.item_flow_icon)
        private ImageView icon;
        @ViewInject(R.id.item_flow_sn_layout)
        private LinearLayout snLayout;
        @ViewInject(R.id.item_flow_sn)
        private TextView sn;
        @ViewInject(R.id.item_flow_name_layout)
        private LinearLayout nameLayout;
        @ViewInject(R.id.item_flow_name)
        private TextView name;
        @ViewInject(R.id.item_flow_status)
        private TextView status;
        @ViewInject(R.id.item_flow_user_layout)
        private LinearLayout userLayout;
        @ViewInject(R.id.item_flow_user)
        private TextView user;
        @ViewInject(R.id.item_flow_brand_layout)
        private LinearLayout brandLayout;
        @ViewInject(R.id.item_flow_brand)
        private TextView brand;
        @ViewInject(R.id.item_flow_model_layout)
        private LinearLayout modelLayout;
        @ViewInject(R.id.item_flow_model)
        private TextView model;
        @ViewInject(R.id.item_flow_line)
        private View line;

        /**
         * Tags the view before injecting fields so getView can fetch the holder from any recycled
         * view.
         */
        public ItemHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
