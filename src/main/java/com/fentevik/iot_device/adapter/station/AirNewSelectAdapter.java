/*
 * Binds compressor entries to list rows that show serial, name, user, brand, model, an online or
 * offline status and a selected or unselected mark. Each row's holder is created once, attached as
 * the view's tag and filled by xUtils injection, then rebound from the list on every getView. The
 * adapter only reads isSelected and sets no click handling, so whoever toggles the flag must call
 * update or notifyDataSetChanged to redraw the mark.
 */
package com.fentevik.iot_device.adapter.station;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.airdevice.AirListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class AirNewSelectAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Shared with the caller; update replaces the reference and notifies the list view.
     */
    private List<AirListBean.AirList.AirListDetail> mList;

    public AirNewSelectAdapter(Context context, List<AirListBean.AirList.AirListDetail> list) {

        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public void update(List<AirListBean.AirList.AirListDetail> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the typed entry, so callers can read or set isSelected without a cast.
     */
    @Override
    public AirListBean.AirList.AirListDetail getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row has id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_air_new_select_list, null);
            new AirNewSelectViewHolder(view);
        }
        AirNewSelectViewHolder holder = (AirNewSelectViewHolder) view.getTag();
        holder.sn.setText(mList.get(i).sn);
        holder.name.setText(mList.get(i).name);
        // The runtime text view carries the entry's user field.
        holder.runTime.setText(mList.get(i).user);
        holder.brand.setText(mList.get(i).brand);
        holder.model.setText(mList.get(i).model);

        // Status is matched as a string, and a null status is read as empty. Only "1" and "0"
        // change the status text, colour bar and icon.
        String status = mList.get(i).status;
        switch (status == null ? "" : status) {
            case "1":
                holder.status.setText(mContext.getResources().getString(R.string.home_online));
                holder.status.setTextColor(mContext.getResources().getColor(R.color.login_button_color));
                holder.colorBar.setBackgroundColor(mContext.getResources().getColor(R.color.login_button_color));
                holder.icon.setImageResource(R.drawable.icon_item_air_online_new);
                break;
            case "0":
                holder.status.setText(mContext.getResources().getString(R.string.home_offline));
                holder.status.setTextColor(mContext.getResources().getColor(R.color.nine_black));
                holder.colorBar.setBackgroundColor(mContext.getResources().getColor(R.color.nine_black));
                holder.icon.setImageResource(R.drawable.home_offline_icon);
                break;
        }
        // Both branches set the mark, so a recycled row can't keep the previous entry's selection.
        if (mList.get(i).isSelected) {
            holder.selectIcon.setImageResource(R.mipmap.icon_select_select);
        } else {
            holder.selectIcon.setImageResource(R.mipmap.icon_default_cicle);
        }
        return view;
    }

    public class AirNewSelectViewHolder {
        @ViewInject(R.id.item_air_icon)
        private ImageView icon;

        @ViewInject(R.id.air_select_iv)
        private ImageView selectIcon;

        @ViewInject(R.id.item_air_sn)
        private TextView sn;

        @ViewInject(R.id.item_air_name)
        private TextView name;

        @ViewInject(R.id.item_air_status)
        private TextView status;

        @ViewInject(R.id.item_air_runtime)
        private TextView runTime;

        @ViewInject(R.id.item_air_loadtime)
        private TextView loadTime;

        @ViewInject(R.id.item_air_brand)
        private TextView brand;

        @ViewInject(R.id.item_air_model)
        private TextView model;

        /**
         * Thin view whose background takes the status colour.
         */
        @ViewInject(R.id.item_air_view)
        private View colorBar;

        public AirNewSelectViewHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
