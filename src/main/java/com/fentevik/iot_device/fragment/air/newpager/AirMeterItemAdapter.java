/*
 * Binds a list of air-meter details to list rows. Each row shows name, station and brand, then a
 * status label, color and icon chosen by expiry first and device state second, plus an optional
 * tip line. getView inflates a row only when none is recycled, and the view holder stores itself
 * as the row's tag so later binds reuse its injected views. The list reference is shared with the
 * caller, and update swaps it and asks the list view to redraw.
 */
package com.fentevik.iot_device.fragment.air.newpager;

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

import java.util.ArrayList;
import java.util.List;

public class AirMeterItemAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so the caller and this adapter see the same items.
     */
    private List<AirListBean.AirList.AirListDetail> mList;

    private Context mContext;

    public AirMeterItemAdapter(Context context, List<AirListBean.AirList.AirListDetail> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Returns the live list, or a new empty list when none is set; items added to that empty list
     * are not kept by the adapter.
     */
    public List<AirListBean.AirList.AirListDetail> getLists() {
        return mList == null ? new ArrayList<AirListBean.AirList.AirListDetail>() : mList;
    }

    /**
     * Replaces the reference without copying, then notifyDataSetChanged makes the AdapterView call
     * getCount and getView again.
     */
    public void update(List<AirListBean.AirList.AirListDetail> list) {
        mList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list is reordered or
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AirMeterItemViewHolder viewHolder;
        // Inflates only when no recycled row is passed in. The holder's constructor tags the new
        // view, so the getTag read below works for new and recycled rows alike.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_deveice_list, null);
            viewHolder = new AirMeterItemViewHolder(convertView);
        }
        viewHolder = (AirMeterItemViewHolder) convertView.getTag();

        // These three sections are hidden on every bind, so no row shows serial, runtime or model.
        viewHolder.snLayout.setVisibility(View.GONE);
        viewHolder.runtimeLayout.setVisibility(View.GONE);
        viewHolder.modelLayout.setVisibility(View.GONE);

        // The station value goes into the view named loadtime.
        viewHolder.name.setText(mList.get(position).name);
        viewHolder.loadtime.setText(mList.get(position).station);
        viewHolder.brand.setText(mList.get(position).brand);

        // Expiry outranks device status, so an expired item always gets the arrears style.
        // Example: is_expire false with expire_day "30" gives the expiring style, while "31" or an
        // empty value falls through to the status switch.
        if (mList.get(position).is_expire) {
            viewHolder.status.setText(mContext.getResources().getString(R.string.arrears));
            viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.home_tab_red));
            viewHolder.backgroundView.setBackgroundColor(mContext.getResources().getColor(R.color.home_tab_red));
            viewHolder.icon.setImageResource(R.drawable.icon_item_air_arrears_new);
        } else if (!TextUtils.isEmpty(mList.get(position).expire_day) && Integer.valueOf(mList.get(position).expire_day) <= 30) {
            viewHolder.status.setText(mContext.getResources().getString(R.string.expiring));
            viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.start_color));
            viewHolder.backgroundView.setBackgroundColor(mContext.getResources().getColor(R.color.start_color));
            viewHolder.icon.setImageResource(R.drawable.icon_item_air_expiring_new);
        } else {
            // A String switch, so a null status is read as empty. Every branch below parses the
            // item's color string, which must be a form Color.parseColor accepts, such as "#RRGGBB".
            String status = mList.get(position).status;
            switch (status == null ? "" : status) {
                case "run":
                    // load_unload 1 shows load and 0 shows unload. Any other number gets the
                    // generic run label and icon.
                    if (mList.get(position).load_unload == 1) {
                        viewHolder.status.setText(mContext.getResources().getString(R.string.load));
                        viewHolder.status.setTextColor(Color.parseColor(mList.get(position).color));
                        viewHolder.backgroundView.setBackgroundColor(Color.parseColor(mList.get(position).color));
                        viewHolder.icon.setImageResource(R.drawable.icon_item_air_load);
                    } else if (mList.get(position).load_unload == 0) {
                        viewHolder.status.setText(mContext.getResources().getString(R.string.unload));
                        viewHolder.status.setTextColor(Color.parseColor(mList.get(position).color));
                        viewHolder.backgroundView.setBackgroundColor(Color.parseColor(mList.get(position).color));
                        viewHolder.icon.setImageResource(R.drawable.icon_item_air_unload);
                    } else {
                        viewHolder.status.setText(mContext.getResources().getString(R.string.home_run));
                        viewHolder.status.setTextColor(Color.parseColor(mList.get(position).color));
                        viewHolder.backgroundView.setBackgroundColor(Color.parseColor(mList.get(position).color));
                        viewHolder.icon.setImageResource(R.drawable.air_run_icon);
                    }
                    break;
                case "stop":
                    viewHolder.status.setText(mContext.getResources().getString(R.string.home_pause));
                    viewHolder.status.setTextColor(Color.parseColor(mList.get(position).color));
                    viewHolder.backgroundView.setBackgroundColor(Color.parseColor(mList.get(position).color));
                    viewHolder.icon.setImageResource(R.drawable.home_pause_icon);
                    break;
                // Matching is case-sensitive, so any other spelling reaches the default branch.
                case "offLine":
                    viewHolder.status.setText(mContext.getResources().getString(R.string.home_offline));
                    viewHolder.status.setTextColor(Color.parseColor(mList.get(position).color));
                    viewHolder.backgroundView.setBackgroundColor(Color.parseColor(mList.get(position).color));
                    viewHolder.icon.setImageResource(R.drawable.home_offline_icon);
                    break;
                case "onLine":
                    viewHolder.status.setText(mContext.getResources().getString(R.string.home_online));
                    viewHolder.status.setTextColor(Color.parseColor(mList.get(position).color));
                    viewHolder.backgroundView.setBackgroundColor(Color.parseColor(mList.get(position).color));
                    viewHolder.icon.setImageResource(R.drawable.icon_item_air_online_new);
                    break;
                case "alarm":
                    viewHolder.status.setText(mContext.getResources().getString(R.string.home_warn));
                    viewHolder.status.setTextColor(Color.parseColor(mList.get(position).color));
                    viewHolder.backgroundView.setBackgroundColor(Color.parseColor(mList.get(position).color));
                    viewHolder.icon.setImageResource(R.drawable.air_warn_icon_new);
                    break;
                case "service":
                    viewHolder.status.setText(mContext.getResources().getString(R.string.home_maintain));
                    viewHolder.status.setTextColor(Color.parseColor(mList.get(position).color));
                    viewHolder.backgroundView.setBackgroundColor(Color.parseColor(mList.get(position).color));
                    viewHolder.icon.setImageResource(R.drawable.air_service_icon_new);
                    break;
                // lowRate reuses the run icon but has its own label.
                case "lowRate":
                    viewHolder.status.setText(mContext.getResources().getString(R.string.home_low_rate));
                    viewHolder.status.setTextColor(Color.parseColor(mList.get(position).color));
                    viewHolder.backgroundView.setBackgroundColor(Color.parseColor(mList.get(position).color));
                    viewHolder.icon.setImageResource(R.drawable.air_run_icon);
                    break;
                case "readiness":
                    viewHolder.status.setText(mContext.getResources().getString(R.string.home_standby));
                    viewHolder.status.setTextColor(Color.parseColor(mList.get(position).color));
                    viewHolder.backgroundView.setBackgroundColor(Color.parseColor(mList.get(position).color));
                    viewHolder.icon.setImageResource(R.drawable.icon_item_air_standby);
                    break;
                // An unlisted status clears text, background and icon, so a recycled row keeps
                // nothing the previous item set.
                default:
                    viewHolder.status.setText("");
                    viewHolder.backgroundView.setBackgroundColor(Color.TRANSPARENT);
                    viewHolder.icon.setImageDrawable(null);
                    break;
            }
        }


        // tip must be non-null. A null or empty content hides the tip row; otherwise tip.color
        // must also parse with Color.parseColor.
        if (TextUtils.isEmpty(mList.get(position).tip.content)) {
            viewHolder.tipLayout.setVisibility(View.GONE);
        } else {
            viewHolder.tipLayout.setVisibility(View.VISIBLE);
            viewHolder.tipText.setText(mList.get(position).tip.content);
            viewHolder.tipText.setTextColor(Color.parseColor(mList.get(position).tip.color));
        }


        return convertView;
    }

    public class AirMeterItemViewHolder {

        @ViewInject(R.id.item_air_sn_layout)
        private LinearLayout snLayout;

        @ViewInject(R.id.item_air_sn)
        private TextView sn;

        @ViewInject(R.id.item_air_icon)
        private ImageView icon;

        @ViewInject(R.id.item_air_name_layout)
        private LinearLayout nameLayout;

        @ViewInject(R.id.item_air_name)
        private TextView name;

        @ViewInject(R.id.item_air_status)
        private TextView status;

        @ViewInject(R.id.item_air_runtime_layout)
        private LinearLayout runtimeLayout;

        @ViewInject(R.id.item_air_runtime)
        private TextView runtime;

        @ViewInject(R.id.item_air_loadtime_layout)
        private LinearLayout loadtimeLayout;

        @ViewInject(R.id.item_air_loadtime)
        private TextView loadtime;

        @ViewInject(R.id.item_air_brand_layout)
        private LinearLayout brandLayout;

        @ViewInject(R.id.item_air_brand)
        private TextView brand;

        @ViewInject(R.id.item_air_model_layout)
        private LinearLayout modelLayout;

        @ViewInject(R.id.item_air_model)
        private TextView model;

        @ViewInject(R.id.item_air_special2)
        private TextView tipText;


        @ViewInject(R.id.item_air_special_ll)
        private LinearLayout tipLayout;

        @ViewInject(R.id.item_air_view)
        private View backgroundView;

        public AirMeterItemViewHolder(View convertView) {
            // Tagging here lets getView read the holder back from any recycled row.
            convertView.setTag(this);
            ViewUtils.inject(this, convertView);
        }
    }
}
