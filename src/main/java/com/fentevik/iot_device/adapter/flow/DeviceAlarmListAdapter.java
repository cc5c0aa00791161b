/*
 * Lists device alarms, one row per alarm. Each row shows a status dot, an icon, a description, the
 * time it was added, a status label and, when the alarm has been released, a line with the release
 * time. The constructor takes the first list, and update swaps it and redraws. getView picks one
 * of two styles from the alarm's status. Both styles set every text and color so that a recycled
 * row keeps nothing from the alarm it showed before.
 */
package com.fentevik.iot_device.adapter.flow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.DeviceAlarmListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class DeviceAlarmListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing data; it must not be null, since getCount reads its size directly.
     */
    private List<DeviceAlarmListBean.AlarmData.AlarmList> mList;

    public DeviceAlarmListAdapter(Context context, List<DeviceAlarmListBean.AlarmData.AlarmList> list) {
        this.mContext = context;
        this.mList = list;
    }


    public void update(List<DeviceAlarmListBean.AlarmData.AlarmList> l) {
        this.mList = l;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated and its holder is created and tagged only when no recycled view is
        // given.
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_device_alarm_list, null);
            DeviceAlarmListHolder holder = new DeviceAlarmListHolder(convertView);
        }
        DeviceAlarmListHolder holder = (DeviceAlarmListHolder) convertView.getTag();

        // A status of exactly 1 uses the bg_red_point background, the warning icon, the
        // home_warn_color time and the alarming label. Any other value, including 0 or negative
        // numbers, uses bg_green_point, the alarm_clear icon, the nine_black colors and the
        // has_remove label.
        if (mList.get(position).status == 1) {
            holder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_red_point));
            holder.statusIcon.setImageResource(R.drawable.air_warn_icon);
            holder.descView.setText(mList.get(position).desc);
            holder.descView.setTextColor(mContext.getResources().getColor(R.color.item_left));
            holder.timeView.setText(mList.get(position).addTime);
            holder.timeView.setTextColor(mContext.getResources().getColor(R.color.home_warn_color));
            holder.statusView.setText(mContext.getResources().getString(R.string.alarming));
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.home_warn_color));
        } else {
            holder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_green_point));
            holder.statusIcon.setImageResource(R.drawable.alarm_clear);
            holder.descView.setText(mList.get(position).desc);
            holder.descView.setTextColor(mContext.getResources().getColor(R.color.nine_black));
            holder.timeView.setText(mList.get(position).addTime);
            holder.timeView.setTextColor(mContext.getResources().getColor(R.color.nine_black));
            holder.statusView.setText(mContext.getResources().getString(R.string.has_remove));
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.air_detai_run));
        }

        // A null or empty releaseTime hides the release line. Otherwise the line is the
        // remove_time string with releaseTime appended directly, with no separator added by this
        // code.
        if (TextUtils.isEmpty(mList.get(position).releaseTime)) {
            holder.alarmClearView.setVisibility(View.GONE);
        } else {
            holder.alarmClearView.setText(mContext.getResources().getString(R.string.remove_time) + mList.get(position).releaseTime);
            holder.alarmClearView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public class DeviceAlarmListHolder {

        @ViewInject(R.id.alarm_item_view)
        private View itemView;
        @ViewInject(R.id.alarm_status_iv)
        private ImageView statusIcon;
        @ViewInject(R.id.alarm_item_time)
        private TextView timeView;

        @ViewInject(R.id.alarm_item_desc)
        private TextView descView;
        @ViewInject(R.id.alarm_item_status)
        private TextView statusView;
        @ViewInject(R.id.alarm_item_alarmclear)
        private TextView alarmClearView;

        /**
         * Tags the row with the holder, then injects the annotated views from the row.
         */
        public DeviceAlarmListHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
