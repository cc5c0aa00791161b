/*
 * Shows alarm threshold settings, one row per setting, with its description, maximum value and
 * minimum value. The from value given to the constructor decides whether rows show an edit area. A
 * click on a row's edit area is passed to the listener registered through
 * setOnItemEditClickListener, along with the row's position and setting. update replaces the list
 * and redraws; rows are recycled through a holder kept in the row's tag.
 */
package com.fentevik.iot_device.adapter.flow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.flowmeter.DeviceAlarmSettingBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 流量计报警设置值适配器
 */

public class DeviceAlarmSettingAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Fixed at construction; getView compares it only with 3.
     */
    private int from;
    private List<DeviceAlarmSettingBean.SettingData.SettingList> mList;
    /**
     * Called from the edit area's click handler with no null check, so it has to be set before any
     * edit area is clicked.
     */
    private onItemEditListener mOnItemEditListener;

    //提供给外部设置编辑回调
    public void setOnItemEditClickListener(onItemEditListener onItemEditClickListener) {
        this.mOnItemEditListener = onItemEditClickListener;
    }


    public DeviceAlarmSettingAdapter(Context context, List<DeviceAlarmSettingBean.SettingData.SettingList> list, int from) {
        this.mContext = context;
        this.mList = list;
        this.from = from;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Replaces the list reference; open click handlers read from whatever list is current when
     * they fire.
     */
    public void update(List<DeviceAlarmSettingBean.SettingData.SettingList> l) {
        this.mList = l;
        notifyDataSetChanged();
    }

    @Override
    public DeviceAlarmSettingBean.SettingData.SettingList getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_alarm_setting, null);
            DeviceAlarmSettingHolder holder = new DeviceAlarmSettingHolder(convertView);
        }
        DeviceAlarmSettingHolder holder = (DeviceAlarmSettingHolder) convertView.getTag();

        holder.nameView.setText(mList.get(position).desc);
        holder.maxView.setText(mList.get(position).max_val);
        holder.minView.setText(mList.get(position).min_val);

        // With from equal to 3, every row shows the edit area and icon. For other values this code
        // leaves their visibility as the layout, or an earlier bind, left it.
        if (from == 3) {
            holder.editLayout.setVisibility(View.VISIBLE);
            holder.editIcon.setVisibility(View.VISIBLE);
        }

        // A new handler is attached on each bind so that a click reports the position now shown in
        // this row, not the position the recycled row first held. position is final so that the
        // anonymous class can capture it.
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is looked up when the click happens, so after update the callback gets
                // the element at that index in the new list.
                mOnItemEditListener.onItemEdit(position, mList.get(position));
            }
        });

        return convertView;
    }

    public class DeviceAlarmSettingHolder {

        @ViewInject(R.id.item_alarm_setting_name)
        private TextView nameView;
        @ViewInject(R.id.item_alarm_setting_max)
        private TextView maxView;
        @ViewInject(R.id.item_alarm_setting_min)
        private TextView minView;
        @ViewInject(R.id.iv_edit)
        private ImageView editIcon;

        @ViewInject(R.id.edit_rl)
        private RelativeLayout editLayout;

        public DeviceAlarmSettingHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }

    }

    //创建对外进行回调的接口
    public interface onItemEditListener {
        /**
         * Receives the clicked row's index and the setting element at that index.
         */
        void onItemEdit(int position, DeviceAlarmSettingBean.SettingData.SettingList item);
    }
}
