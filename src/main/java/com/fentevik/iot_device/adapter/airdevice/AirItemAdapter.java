/*
 * Builds each row of the device list from an AirListDetail. Serial, name, user, station, brand and
 * model are shown as text, then a status label, icon and colours are chosen from the item's status
 * string, then an optional tip line is shown. update swaps in a new list and redraws, and every
 * other method reads the current list, so the list must be non-null. Each item's tip object must
 * also be non-null. Row views are recycled, which is why each status branch sets the label, text
 * colour, background and icon on every call.
 */
package com.fentevik.iot_device.adapter.airdevice;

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
 * 设备列表的adapter
 */
public class AirItemAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * Current rows; update replaces the whole list, and nothing here edits it in place.
     */
    private List<AirListBean.AirList.AirListDetail> mList;

    public AirItemAdapter(Context context, List<AirListBean.AirList.AirListDetail> list){
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public void update(List<AirListBean.AirList.AirListDetail> list){
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public AirListBean.AirList.AirListDetail getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Constant 0 for every row, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_deveice_list, null);
            // The holder's constructor sets itself as the view's tag, which is how the getTag call
            // below reaches it for both new and recycled views.
            AirItemViewHolder holder = new AirItemViewHolder(convertView);
        }
        AirItemViewHolder holder = (AirItemViewHolder) convertView.getTag();

        holder.sn.setText(mList.get(position).sn);
        holder.name.setText(mList.get(position).name);
        holder.runtime.setText(mList.get(position).user);
        holder.loadtime.setText(mList.get(position).station);
        holder.brand.setText(mList.get(position).brand);
        holder.model.setText(mList.get(position).model);

        //状态判断
        String status = mList.get(position).status;
        // Java matches string cases by label, not by position, so "alarm", "service" and "lowRate"
        // still get their own branches even though they sit below default; only a string matching
        // none of the seven labels reaches default.
        switch (status == null ? "" : status){
            // Status matching is exact and case-sensitive. A null status is read as empty, and a
            // status not listed here is shown as offline, so a recycled view never keeps the text,
            // colours and icon of the row it last showed.
            case "onLine":
                holder.status.setText(mContext.getResources().getString(R.string.home_online));
                // Every branch takes its colour from the item's color field, not from the status.
                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException on text it cannot parse, and that exception leaves
                // getView.
                holder.status.setTextColor(Color.parseColor(mList.get(position).color));
                holder.itemView.setBackgroundColor(Color.parseColor(mList.get(position).color));
                holder.icon.setImageResource(R.drawable.icon_item_air_online_new);
                break;
            case "run":
                holder.status.setText(mContext.getResources().getString(R.string.home_run));
                holder.status.setTextColor(Color.parseColor(mList.get(position).color));
                holder.itemView.setBackgroundColor(Color.parseColor(mList.get(position).color));
                holder.icon.setImageResource(R.drawable.air_run_icon);
                break;
            case "stop":
                holder.status.setText(mContext.getResources().getString(R.string.home_pause));
                holder.status.setTextColor(Color.parseColor(mList.get(position).color));
                holder.itemView.setBackgroundColor(Color.parseColor(mList.get(position).color));
                holder.icon.setImageResource(R.drawable.home_pause_icon);
                break;
            case "offLine":
            default:
                holder.status.setText(mContext.getResources().getString(R.string.home_offline));
                holder.status.setTextColor(Color.parseColor(mList.get(position).color));
                holder.itemView.setBackgroundColor(Color.parseColor(mList.get(position).color));
                holder.icon.setImageResource(R.drawable.home_offline_icon);
                break;
            case "alarm":
                holder.status.setText(mContext.getResources().getString(R.string.home_warn));
                holder.status.setTextColor(Color.parseColor(mList.get(position).color));
                holder.itemView.setBackgroundColor(Color.parseColor(mList.get(position).color));
                holder.icon.setImageResource(R.drawable.air_warn_icon_new);
                break;
            case "service":
                holder.status.setText(mContext.getResources().getString(R.string.home_maintain));
                holder.status.setTextColor(Color.parseColor(mList.get(position).color));
                holder.itemView.setBackgroundColor(Color.parseColor(mList.get(position).color));
                holder.icon.setImageResource(R.drawable.air_service_icon_new);
                break;
            case "lowRate":
                holder.status.setText(mContext.getResources().getString(R.string.home_low_rate));
                holder.status.setTextColor(Color.parseColor(mList.get(position).color));
                holder.itemView.setBackgroundColor(Color.parseColor(mList.get(position).color));
                // lowRate shows its own label but reuses the running icon.
                holder.icon.setImageResource(R.drawable.air_run_icon);
                break;
        }

        //提示语显示
        if(TextUtils.isEmpty( mList.get(position).tip.content)){
            // GONE removes the tip's space from the row and hides any tip left by the row this
            // recycled view showed before.
            holder.specialLayout.setVisibility(View.GONE);
        } else {
            holder.specialLayout.setVisibility(View.VISIBLE);
            holder.special.setText( mList.get(position).tip.content);
            // The tip colour is parsed only when there is text to show, so an item with an empty
            // tip needs no valid tip colour.
            holder.special.setTextColor(Color.parseColor( mList.get(position).tip.color));
        }

        return convertView;
    }
    /**
     * ViewUtils.inject fills the annotated fields from the row view by id; runtime and loadtime
     * receive the item's user and station values.
     */
    public class AirItemViewHolder{

        //图标
        @ViewInject(R.id.item_air_icon)
        private ImageView icon;
        //sn号
        @ViewInject(R.id.item_air_sn)
        private TextView sn;
        //名称
        @ViewInject(R.id.item_air_name)
        private TextView name;
        //状态
        @ViewInject(R.id.item_air_status)
        private TextView status;
        //用户
        @ViewInject(R.id.item_air_runtime)
        private TextView runtime;
        //站点
        @ViewInject(R.id.item_air_loadtime)
        private TextView loadtime;
        //品牌
        @ViewInject(R.id.item_air_brand)
        private TextView brand;
        //型号
        @ViewInject(R.id.item_air_model)
        private TextView model;
        //itemView
        @ViewInject(R.id.item_air_view)
        private View itemView;
        //特殊提示语
        @ViewInject(R.id.item_air_special2)
        private TextView special;

        @ViewInject(R.id.item_air_special_ll)
        private LinearLayout specialLayout;

        public AirItemViewHolder(View view){
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
