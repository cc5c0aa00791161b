/*
 * Binds a list of AirListDetail records to dryer rows, reusing recycled row views through a
 * ViewHolder kept in each view's tag. The list is held by reference and swapped wholesale by
 * update, which then asks the host to redraw. Each bind fills name, serial, owner, brand and model
 * text, hides the serial, owner and model rows, and styles the status text, divider and icon from
 * the record's status code.
 */
package com.fentevik.iot_device.function.device.drymeter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.airdevice.AirListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 干燥机适配器
 */
public class DryerItemAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, not copied, so changes the caller makes to this list appear on the next
     * redraw; getCount reads its size directly.
     */
    private List<AirListBean.AirList.AirListDetail> mList;

    public DryerItemAdapter(Context mContext, List<AirListBean.AirList.AirListDetail> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public List<AirListBean.AirList.AirListDetail> getLists() {
        // A null list yields a fresh empty list that is not stored, so items added to it never
        // reach the adapter.
        return mList == null ? new ArrayList<AirListBean.AirList.AirListDetail>() : mList;
    }


    /**
     * Replaces the whole backing list; passing the same list object after editing it in place also
     * works, because the redraw comes from notifyDataSetChanged.
     */
    public void update(List<AirListBean.AirList.AirListDetail> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The ViewHolder constructor stores itself as the view's tag, so the getTag call below
        // returns the holder for new and recycled views alike.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_dryer_list, null);
            holder = new ViewHolder(convertView);
        }
        holder = (ViewHolder) convertView.getTag();
        // Hidden on every bind, so a recycled row never shows these sections, even though their
        // text is still set below.
        holder.item_air_sn_layout.setVisibility(View.GONE);//sn
        holder.item_air_user_layout.setVisibility(View.GONE);//所有人
        holder.item_air_model_layout.setVisibility(View.GONE);//型号
        holder.sn.setText(mList.get(position).sn);
        holder.name.setText(mList.get(position).name);
        holder.user.setText(mList.get(position).user);
        holder.item_tv_electricity_brand.setText(mList.get(position).brand);
        holder.item_tv_electricity_model.setText(mList.get(position).model);
        // Only "1" and "0" restyle the row; a null status is read as empty. Any other value leaves
        // a recycled row showing its previous text, color and icon.
        String status = mList.get(position).status;
        switch (status == null ? "" : status) {
            case "1":
                holder.status.setText(mContext.getResources().getString(R.string.home_online));
                holder.status.setTextColor(mContext.getResources().getColor(R.color.login_button_color));
                holder.line.setBackgroundColor(mContext.getResources().getColor(R.color.login_button_color));
                holder.icon.setImageResource(R.drawable.icon_item_air_online_new);
                break;
            case "0":
                holder.status.setText(mContext.getResources().getString(R.string.home_offline));
                holder.status.setTextColor(mContext.getResources().getColor(R.color.nine_black));
                holder.line.setBackgroundColor(mContext.getResources().getColor(R.color.nine_black));
                holder.icon.setImageResource(R.drawable.home_offline_icon);
                break;

        }
        return convertView;
    }

    /**
     * Fields are filled by xUtils view injection from the row view passed to the constructor.
     */
    public class ViewHolder {
        @ViewInject(R.id.item_air_sn_layout)
        private LinearLayout item_air_sn_layout;

        @ViewInject(R.id.item_air_user_layout)
        private LinearLayout item_air_user_layout;

        @ViewInject(R.id.item_air_model_layout)
        private LinearLayout item_air_model_layout;

        @ViewInject(R.id.item_air_sn)
        private TextView sn;
        @ViewInject(R.id.item_air_name)
        private TextView name;
        @ViewInject(R.id.item_air_user)
        private TextView user;
        @ViewInject(R.id.item_tv_electricity_brand)
        private TextView item_tv_electricity_brand;
        @ViewInject(R.id.item_tv_electricity_model)
        private TextView item_tv_electricity_model;
        @ViewInject(R.id.item_air_status)
        private TextView status;
        @ViewInject(R.id.item_air_special_ll)
        private LinearLayout special_ll;
        @ViewInject(R.id.item_air_special2)
        private TextView special2;
        @ViewInject(R.id.item_air_view)
        private View line;
        @ViewInject(R.id.item_air_icon)
        private ImageView icon;

        @ViewInject(R.id.item_air_brand_layout)
        private LinearLayout item_air_brand_layout;

        @ViewInject(R.id.item_air_name_layout)
        private LinearLayout item_air_name_layout;

        public ViewHolder(View view) {
            // Setting the tag first lets getView recover this holder from any recycled view.
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
