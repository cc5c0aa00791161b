/*
 * Binds a list of flow-list detail records to rows inflated from the dryer-list layout for an
 * Android list view. The list is held by reference and replaced through update, which asks the
 * attached view to redraw. getCount and getItem treat a null list as empty. getView inflates a row
 * only when no recycled view is passed in, the ViewHolder stores itself as that view's tag, and
 * each call then rewrites the row's text and online or offline styling from the item at that
 * position.
 */
package com.fentevik.iot_device.function.device.pressuretransmitters.adapter;

import android.content.Context;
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

public class PressureTransmittersItemAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held as given by the constructor or update, never copied, so a later change to the caller's
     * list shows up at the next redraw.
     */
    private List<FlowListBean.FlowList.FlowListDetail> mList;


    public PressureTransmittersItemAdapter(Context mContext, List<FlowListBean.FlowList.FlowListDetail> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public List<FlowListBean.FlowList.FlowListDetail> getLists() {
        // For a null list a new empty list is returned but not stored, so items added to it never
        // reach the adapter.
        return mList == null ? new ArrayList<FlowListBean.FlowList.FlowListDetail>() : mList;
    }

    public void update(List<FlowListBean.FlowList.FlowListDetail> lists) {
        mList = lists;
        // Makes the attached list view call getCount and getView again for its visible rows.
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it names a different record after update reorders or
        // replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent; the ViewHolder constructor below tags the new view with
            // itself.
            convertView = View.inflate(mContext, R.layout.item_dryer_list, null);
            holder = new ViewHolder(convertView);
        }
        // Both a fresh and a recycled view carry the holder as their tag, so this single read
        // covers both cases.
        holder = (ViewHolder) convertView.getTag();
        // These three layouts are hidden on every bind, so a recycled row stays the same as a new
        // one whatever the data.
        holder.item_air_sn_layout.setVisibility(View.GONE);
        holder.item_air_user_layout.setVisibility(View.GONE);
        holder.item_air_model_layout.setVisibility(View.GONE);
        holder.sn.setText(mList.get(position).combox_sn);
        holder.name.setText(mList.get(position).p_name);
        holder.user.setText(mList.get(position).user_name);
        holder.item_tv_electricity_brand.setText(mList.get(position).brand_name);
        holder.item_tv_electricity_model.setText(mList.get(position).model_name);
        // A null status is read as empty, and any value other than "1" is shown as offline, so a
        // recycled view never keeps another row's text, colour and icon.
        String status = mList.get(position).status;
        switch (status == null ? "" : status) {
            case "1":
                holder.status.setText(mContext.getResources().getString(R.string.home_online));
                holder.status.setTextColor(mContext.getResources().getColor(R.color.login_button_color));
                holder.line.setBackgroundColor(mContext.getResources().getColor(R.color.login_button_color));
                holder.icon.setImageResource(R.drawable.icon_item_air_online_new);
                break;
            case "0":
            default:
                holder.status.setText(mContext.getResources().getString(R.string.home_offline));
                holder.status.setTextColor(mContext.getResources().getColor(R.color.nine_black));
                holder.line.setBackgroundColor(mContext.getResources().getColor(R.color.nine_black));
                holder.icon.setImageResource(R.drawable.home_offline_icon);
                break;
        }
        return convertView;
    }

    /**
     * Holds a row's child views, each field filled by xUtils from the view id in its annotation.
     */
    public class ViewHolder {
        @ViewInject(R.id.item_air_icon)
        private ImageView icon;
        @ViewInject(R.id.item_air_name)
        private TextView name;
        @ViewInject(R.id.item_air_name_layout)
        private LinearLayout item_air_name_layout;
        @ViewInject(R.id.item_air_status)
        private TextView status;
        @ViewInject(R.id.item_air_user)
        private TextView user;
        @ViewInject(R.id.item_air_sn)
        private TextView sn;
        @ViewInject(R.id.item_air_sn_layout)
        private LinearLayout item_air_sn_layout;
        @ViewInject(R.id.item_air_model_layout)
        private LinearLayout item_air_model_layout;
        @ViewInject(R.id.item_air_user_layout)
        private LinearLayout item_air_user_layout;
        @ViewInject(R.id.item_air_brand_layout)
        private LinearLayout item_air_brand_layout;
        @ViewInject(R.id.item_air_view)
        private View line;
        @ViewInject(R.id.item_air_special_ll)
        private LinearLayout special_ll;
        @ViewInject(R.id.item_tv_electricity_brand)
        private TextView item_tv_electricity_brand;
        @ViewInject(R.id.item_tv_electricity_model)
        private TextView item_tv_electricity_model;
        @ViewInject(R.id.item_air_special2)
        private TextView special2;

        public ViewHolder(View v) {
            // The tag is set first, so getView can read this holder back from any view this
            // constructor has seen.
            v.setTag(this);
            // Looks up each annotated id inside v and assigns the found view to the matching
            // field.
            ViewUtils.inject(this, v);
        }
    }

}
