/*
 * Binds a list of air-device detail records to rows built from the item_dryer_list layout for an
 * Android list view. getView inflates a row only when none is recycled. A ViewHolder then injects
 * the child views through xUtils annotations and stores itself as the row's tag, so later calls
 * reuse it to fill the serial, name, user, brand and model text and an online or offline status
 * look. update swaps in a new list and asks the list to redraw. getLists and getItem tolerate a
 * null list, while getCount and getView read it directly.
 */
package com.fentevik.iot_device.function.device.dewpoint.adapter;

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

public class DewPointItemAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The adapter holds the caller's list reference rather than a copy, and update replaces it
     * wholesale.
     */
    private List<AirListBean.AirList.AirListDetail> mList;

    public DewPointItemAdapter(Context context, List<AirListBean.AirList.AirListDetail> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * When no list is held, a new empty list is returned without being stored, so adding to that
     * result never reaches the adapter.
     */
    public List<AirListBean.AirList.AirListDetail> getLists() {
        return mList == null ? new ArrayList<AirListBean.AirList.AirListDetail>() : mList;
    }

    /**
     * Only the reference changes; notifyDataSetChanged makes the bound view call getCount and
     * getView again for the new rows.
     */
    public void update(List<AirListBean.AirList.AirListDetail> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }


    @Override
    public Object getItem(int index) {
        return mList == null ? null : mList.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The id is the position, so the same record can get a different id after update reorders
        // the list.
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when there is no recycled view. The ViewHolder constructor stores
        // itself as the row's tag, so the getTag read below works for both new and reused rows.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_dryer_list, null);
            holder = new ViewHolder(view);
        }
        holder = (ViewHolder) view.getTag();
        // The serial, user and model rows are hidden on every bind even though their text is still
        // filled. The name and brand rows keep whatever visibility the layout gives them.
        holder.item_air_sn_layout.setVisibility(View.GONE);
        holder.item_air_user_layout.setVisibility(View.GONE);
        holder.item_air_model_layout.setVisibility(View.GONE);
        holder.sn.setText(mList.get(index).sn);
        holder.name.setText(mList.get(index).name);
        holder.user.setText(mList.get(index).user);
        holder.item_tv_electricity_brand.setText(mList.get(index).brand);
        holder.item_tv_electricity_model.setText(mList.get(index).model);
        // Only "1" (online) and "0" (offline) set the status text, colour, divider and icon; a null
        // status is read as empty. Any other value leaves what the reused view already showed.
        String status = mList.get(index).status;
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
        return view;
    }


    public class ViewHolder {
        @ViewInject(R.id.item_air_status)
        private TextView status;

        @ViewInject(R.id.item_air_sn_layout)
        private LinearLayout item_air_sn_layout;
        @ViewInject(R.id.item_air_sn)
        private TextView sn;

        @ViewInject(R.id.item_air_name_layout)
        private LinearLayout item_air_name_layout;
        @ViewInject(R.id.item_air_name)
        private TextView name;

        @ViewInject(R.id.item_air_user_layout)
        private LinearLayout item_air_user_layout;
        @ViewInject(R.id.item_air_user)
        private TextView user;

        @ViewInject(R.id.item_air_icon)
        private ImageView icon;
        @ViewInject(R.id.item_air_view)
        private View line;
        @ViewInject(R.id.item_air_special2)
        private TextView special2;
        @ViewInject(R.id.item_air_special_ll)
        private LinearLayout special_ll;

        @ViewInject(R.id.item_air_brand_layout)
        private LinearLayout item_air_brand_layout;
        @ViewInject(R.id.item_tv_electricity_brand)
        private TextView item_tv_electricity_brand;

        @ViewInject(R.id.item_air_model_layout)
        private LinearLayout item_air_model_layout;
        @ViewInject(R.id.item_tv_electricity_model)
        private TextView item_tv_electricity_model;

        public ViewHolder(View view) {
            // The tag is set before injection so that getView can recover this same holder from a
            // recycled row.
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }

}
