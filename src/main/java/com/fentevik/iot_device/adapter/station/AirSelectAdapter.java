/*
 * Binds compressor entries to selectable rows whose status text, colour bar, icon and optional tip
 * come from the entry itself. The status key picks the text and icon, while the colour of the text
 * and bar is parsed from the entry's own color string. Rows reuse a tagged holder filled by xUtils
 * injection, and the selection mark mirrors isSelected on each bind. The adapter sets no click
 * handler, so toggling happens elsewhere and must be followed by a redraw.
 */
package com.fentevik.iot_device.adapter.station;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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

import java.util.List;

/**
 * 空压机选择Adapter
 */
public class AirSelectAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * The same list the caller passed in; update swaps the reference and notifies.
     */
    private List<AirListBean.AirList.AirListDetail> mList;

    public AirSelectAdapter(Context context, List<AirListBean.AirList.AirListDetail> list) {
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

    @Override
    public AirListBean.AirList.AirListDetail getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_air_select_list, null);
            new AirSelectAdapter.AirSelectViewHolder(view);
        }
        final AirSelectAdapter.AirSelectViewHolder holder = (AirSelectAdapter.AirSelectViewHolder) view.getTag();
        holder.sn.setText(mList.get(position).sn);
        holder.name.setText(mList.get(position).name);
        // runTime shows the user field, and the loadtime view, held as station, shows the station
        // name.
        holder.runTime.setText(mList.get(position).user);
        holder.station.setText(mList.get(position).station);
        holder.brand.setText(mList.get(position).brand);
        holder.model.setText(mList.get(position).model);
        // The select icon is forced visible on each bind.
        holder.selectIcon.setVisibility(View.VISIBLE);


        // A null status is read as empty, and keys outside these seven cases are shown as offline,
        // so a recycled row never keeps another row's status views.
        String status = mList.get(position).status;
        // Example: status "run" with color "#22AA22" sets the run text, paints text and bar in
        // that colour and shows the run icon; "lowRate" reuses the run icon with its own text.
        // Every case needs color in a form Color.parseColor accepts, such as "#RRGGBB", or it
        // throws IllegalArgumentException.
        switch(status == null ? "" : status){
            case "onLine":
                holder.status.setText(mContext.getResources().getString(R.string.home_online));
                holder.status.setTextColor(Color.parseColor(mList.get(position).color));
                holder.colorBar.setBackgroundColor(Color.parseColor(mList.get(position).color));
                holder.icon.setImageResource(R.drawable.icon_item_air_online_new);
                break;
            case "run":
                holder.status.setText(mContext.getResources().getString(R.string.home_run));
                holder.status.setTextColor(Color.parseColor(mList.get(position).color));
                holder.colorBar.setBackgroundColor(Color.parseColor(mList.get(position).color));
                holder.icon.setImageResource(R.drawable.air_run_icon);
                break;
            case "stop":
                holder.status.setText(mContext.getResources().getString(R.string.home_pause));
                holder.status.setTextColor(Color.parseColor(mList.get(position).color));
                holder.colorBar.setBackgroundColor(Color.parseColor(mList.get(position).color));
                holder.icon.setImageResource(R.drawable.home_pause_icon);
                break;
            // "offLine" shares the default branch, which sits before the last three cases; Java
            // matches case labels by value, so "alarm", "service" and "lowRate" still reach their
            // own branches.
            case "offLine":
            default:
                holder.status.setText(mContext.getResources().getString(R.string.home_offline));
                holder.status.setTextColor(Color.parseColor(mList.get(position).color));
                holder.colorBar.setBackgroundColor(Color.parseColor(mList.get(position).color));
                holder.icon.setImageResource(R.drawable.home_offline_icon);
                break;
            case "alarm":
                holder.status.setText(mContext.getResources().getString(R.string.home_warn));
                holder.status.setTextColor(Color.parseColor(mList.get(position).color));
                holder.colorBar.setBackgroundColor(Color.parseColor(mList.get(position).color));
                holder.icon.setImageResource(R.drawable.air_warn_icon_new);
                break;
            case "service":
                holder.status.setText(mContext.getResources().getString(R.string.home_maintain));
                holder.status.setTextColor(Color.parseColor(mList.get(position).color));
                holder.colorBar.setBackgroundColor(Color.parseColor(mList.get(position).color));
                holder.icon.setImageResource(R.drawable.air_service_icon_new);
                break;
            case "lowRate":
                holder.status.setText(mContext.getResources().getString(R.string.home_low_rate));
                holder.status.setTextColor(Color.parseColor(mList.get(position).color));
                holder.colorBar.setBackgroundColor(Color.parseColor(mList.get(position).color));
                holder.icon.setImageResource(R.drawable.air_run_icon);
                break;
        }

        // tip must be non-null; an empty or null tip.content hides the whole special layout,
        // otherwise the content shows in the tip's own parsed colour.
        if(TextUtils.isEmpty(mList.get(position).tip.content)){
            holder.specialLayout.setVisibility(View.GONE);
        }else {
            holder.specialLayout.setVisibility(View.VISIBLE);
            holder.tip.setText(mList.get(position).tip.content);
            holder.tip.setTextColor(Color.parseColor(mList.get(position).tip.color));
        }

        // Both branches set the mark, so a recycled row never shows the previous entry's
        // selection.
        if (mList.get(position).isSelected) {
            holder.selectIcon.setImageResource(R.mipmap.icon_select_select);
        } else {
            holder.selectIcon.setImageResource(R.mipmap.icon_default_cicle);
        }
        return view;
    }
    /**
     * Attached as the row tag; station is injected from the loadtime id and tip from the special2
     * id.
     */
    public class AirSelectViewHolder {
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
        private TextView station;

        @ViewInject(R.id.item_air_brand)
        private TextView brand;

        @ViewInject(R.id.item_air_model)
        private TextView model;

        @ViewInject(R.id.item_air_special2)
        private TextView tip;

        @ViewInject(R.id.item_air_view)
        private View colorBar;

        @ViewInject(R.id.item_air_special_ll)
        private LinearLayout specialLayout;

        public AirSelectViewHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
