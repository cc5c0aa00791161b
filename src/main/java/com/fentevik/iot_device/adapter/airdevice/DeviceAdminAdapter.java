/*
 * Lists device administrators by job and name, with a phone icon on each row that reports clicks
 * to an OnCallAdminListener instead of acting itself. The host may call setOnCallAdminListener at
 * any time, because the null check runs on each click, not when the row is built. Rows are
 * recycled through a tagged DeviceAdminViewHolder, and update swaps the list and redraws.
 */
package com.fentevik.iot_device.adapter.airdevice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.airdevice.DeviceAdminBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class DeviceAdminAdapter extends BaseAdapter {

    private Context mContext;
    private List<DeviceAdminBean.DeviceAdminList> mList;
    /**
     * Stays null until the host sets it; until then, clicks on the phone icon do nothing.
     */
    private OnCallAdminListener onCallAdminListener;

    public DeviceAdminAdapter(Context context, List<DeviceAdminBean.DeviceAdminList> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public void update(List<DeviceAdminBean.DeviceAdminList> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public DeviceAdminBean.DeviceAdminList getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setOnCallAdminListener(OnCallAdminListener onCallAdminListener) {
        this.onCallAdminListener = onCallAdminListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_contacts, null);
            // The constructor tags the view with this holder, so the lookup below finds it on new
            // and recycled rows.
            DeviceAdminViewHolder holder = new DeviceAdminViewHolder(convertView);
        }
        DeviceAdminViewHolder holder = (DeviceAdminViewHolder) convertView.getTag();

        holder.job.setText(mList.get(position).staff_job);
        holder.name.setText(mList.get(position).staff_name);
        // Set visible on every bind, so a recycled row always shows the icon.
        holder.phone.setVisibility(View.VISIBLE);
        // Each bind replaces the icon's previous listener, so a recycled icon reports this row's
        // position, not the position it was first inflated for.
        holder.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCallAdminListener != null) {
                    onCallAdminListener.onCallAdmin(v, position);
                }
            }
        });

        return convertView;
    }

    /**
     * Receives the tapped icon and its row position; the host can fetch that administrator with
     * getItem(position).
     */
    public interface OnCallAdminListener {
        void onCallAdmin(View view, int position);
    }

    public class DeviceAdminViewHolder {

        @ViewInject(R.id.contacts_name)
        private TextView name;

        @ViewInject(R.id.contacts_job)
        private TextView job;

        @ViewInject(R.id.admin_phone)
        private ImageView phone;

        public DeviceAdminViewHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
