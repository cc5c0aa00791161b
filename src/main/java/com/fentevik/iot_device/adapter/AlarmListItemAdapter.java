/*
 * Adapter that shows a list of alarm records, one row per record. Each row is coloured and
 * labelled by its status. Status 1 shows the warning colours and the alarming text; any other
 * value shows the cleared style and the removed text. A release-time line appears only when that
 * time is present.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.AlarmListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class AlarmListItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<AlarmListBean.AlarmListData.AlarmList> mList;

    /**
     * The list is kept by reference and there is no update method, so the caller changes it and
     * calls notifyDataSetChanged.
     */
    public AlarmListItemAdapter(Context mContext, List<AlarmListBean.AlarmListData.AlarmList> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (null == view) {
            view = View.inflate(mContext, R.layout.item_alarm_list, null);
            // Only a new view gets a holder; its constructor attaches itself to the view's tag,
            // and later binds fetch it from there.
            new AlarmItemHolder(view);
        }

        AlarmItemHolder holder = (AlarmItemHolder) view.getTag();

        // Both branches set every colour, icon and text, so a recycled row never keeps the
        // previous record's style. Any status other than 1, including 0 or unknown codes, falls to
        // the cleared style.
        if (mList.get(i).status == 1) { // 报警中
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.home_warn_color));
            holder.statusIcon.setImageResource(R.drawable.air_warn_icon);
            holder.descView.setText(mList.get(i).desc);
            holder.descView.setTextColor(mContext.getResources().getColor(R.color.item_left));
            holder.timeView.setText(mList.get(i).addTime);
            holder.timeView.setTextColor(mContext.getResources().getColor(R.color.home_warn_color));
            holder.statusView.setText(mContext.getResources().getString(R.string.alarming));
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.home_warn_color));
        } else {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.air_detai_run));
            holder.statusIcon.setImageResource(R.drawable.alarm_clear);
            holder.descView.setText(mList.get(i).desc);
            holder.descView.setTextColor(mContext.getResources().getColor(R.color.nine_black));
            holder.timeView.setText(mList.get(i).addTime);
            holder.timeView.setTextColor(mContext.getResources().getColor(R.color.nine_black));
            holder.statusView.setText(mContext.getResources().getString(R.string.has_remove));
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.air_detai_run));
        }

        // Empty and null release times both hide the line. Otherwise the localized label is
        // prefixed, as in the label followed directly by the time string.
        if (TextUtils.isEmpty(mList.get(i).releaseTime)) {
            holder.clearTimeView.setVisibility(View.GONE);
        } else {
            holder.clearTimeView.setText(mContext.getResources().getString(R.string.remove_time) + mList.get(i).releaseTime);
            holder.clearTimeView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public class AlarmItemHolder {

        public AlarmItemHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }

        @ViewInject(R.id.alarm_item_view)
        private View itemView;
        @ViewInject(R.id.alarm_status_iv)
        private ImageView statusIcon;
        @ViewInject(R.id.alarm_item_desc)
        private TextView descView;
        @ViewInject(R.id.alarm_item_time)
        private TextView timeView;
        @ViewInject(R.id.alarm_item_status)
        private TextView statusView;
        @ViewInject(R.id.alarm_item_alarmclear)
        private TextView clearTimeView;
    }
}
