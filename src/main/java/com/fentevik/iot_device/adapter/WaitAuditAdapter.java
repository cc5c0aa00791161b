/*
 * Lists device-permission requests awaiting review, one row per request with user, creation time,
 * device name, combox serial and an action button. A row view is reused through a ViewHolder held
 * in its tag. Tapping the action hands the row's position and request to the listener set with
 * setOnActionClickListener.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.mine.DevicePermissionBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class WaitAuditAdapter extends BaseAdapter {
    private List<DevicePermissionBean.DataBean> mList;
    private Context mContext;
    /**
     * onClick calls this without a null check, so it must be set before any action button is
     * tapped.
     */
    private OnItemActionListener onItemActionClickListener;

    public void setOnActionClickListener(OnItemActionListener onActionClickListener) {
        this.onItemActionClickListener = onActionClickListener;
    }

    public WaitAuditAdapter(Context context, List<DevicePermissionBean.DataBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Swaps the list reference and redraws the list. A null list makes getCount throw.
     */
    public void update(List<DevicePermissionBean.DataBean> datas) {
        this.mList = datas;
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
        WaitAuditAdapter.ViewHolder viewHolder = null;
        View view = convertView;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_wait_audit, null);
            viewHolder = new WaitAuditAdapter.ViewHolder(view);
        }
        viewHolder = (WaitAuditAdapter.ViewHolder) view.getTag();

        viewHolder.userName.setText(mList.get(position).user_name);
        viewHolder.createTime.setText(mList.get(position).create_time);
        viewHolder.device.setText(mList.get(position).compressor_name);
        viewHolder.combox.setText(mList.get(position).combox_sn);
        // A new listener is set on every bind, replacing the one from the row's previous item. It
        // reads mList when clicked, so after update() it reports whichever request then sits at
        // that position.
        viewHolder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemActionClickListener.onItemAction(position, mList.get(position));
            }
        });
        return view;
    }

    public class ViewHolder {

        @ViewInject(R.id.item_audit_name)
        private TextView userName;
        @ViewInject(R.id.item_audit_time)
        private TextView createTime;
        @ViewInject(R.id.item_audit_device)
        private TextView device;
        @ViewInject(R.id.item_audit_combox)
        private TextView combox;
        @ViewInject(R.id.item_audit_action)
        private TextView action;

        public ViewHolder(View view) {
            view.setTag(this);
            // Injection fills the five views from their ids, and getView reads the holder back
            // from the tag.
            ViewUtils.inject(this, view);
        }
    }

    public interface OnItemActionListener {
        void onItemAction(int postion, DevicePermissionBean.DataBean data);
    }
}
