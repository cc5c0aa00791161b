/*
 * Lists permission application records: each row shows the creation time, the applicant and
 * reviewer names, a review result and an application type. The result and the type come from
 * numeric codes on the record, read with Integer.valueOf and mapped to string resources in
 * getView. update replaces the list and redraws it, and the list must stay non-null because
 * getCount reads its size.
 */
package com.fentevik.iot_device.adapter.airdevice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.airdevice.ApplyPermissionBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ApplyPermissionAdapter extends BaseAdapter {

    private Context mContext;
    private List<ApplyPermissionBean.ApplyRecordList> mList;

    public ApplyPermissionAdapter(Context context, List<ApplyPermissionBean.ApplyRecordList> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public void update(List<ApplyPermissionBean.ApplyRecordList> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public ApplyPermissionBean.ApplyRecordList getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_apply_permission_record, null);
            // Constructing the holder tags the view with it, so the getTag call below works for
            // both fresh and recycled rows.
            ApplyPermissionViewHolder holder = new ApplyPermissionViewHolder(convertView);
        }
        ApplyPermissionViewHolder holder = (ApplyPermissionViewHolder) convertView.getTag();

        // Time and names are shown exactly as they arrive on the record, with no formatting.
        holder.time.setText(mList.get(position).create_time);
        holder.applyer.setText(mList.get(position).user_name);
        holder.reviewer.setText(mList.get(position).staff_name);
        // is_auth 0 shows the waiting-for-review text and 1 shows agree; any other number, for
        // example 2 or -1, falls through to refuse.
        if (Integer.valueOf(mList.get(position).is_auth) == 0) {
            holder.result.setText(mContext.getResources().getString(R.string.wait_review));
        } else if (Integer.valueOf(mList.get(position).is_auth) == 1) {
            holder.result.setText(mContext.getResources().getString(R.string.agree));
        } else {
            holder.result.setText(mContext.getResources().getString(R.string.refuse));
        }

        // apply_type 0 shows one control; every other value, for example 1 or 3, shows forever
        // control.
        if (Integer.valueOf(mList.get(position).apply_type) == 0) {
            holder.type.setText(mContext.getResources().getString(R.string.one_control));
        } else {
            holder.type.setText(mContext.getResources().getString(R.string.forever_control));
        }

        return convertView;
    }

    /**
     * Holds the five row widgets, filled by ViewUtils.inject from the annotation ids and reached
     * again through the view's tag.
     */
    public class ApplyPermissionViewHolder {

        @ViewInject(R.id.apply_record_time)
        private TextView time;

        @ViewInject(R.id.item_apply_record_applyer)
        private TextView applyer;

        @ViewInject(R.id.item_apply_record_reviewer)
        private TextView reviewer;

        @ViewInject(R.id.item_apply_record_result)
        private TextView result;

        @ViewInject(R.id.item_apply_record_type)
        private TextView type;

        public ApplyPermissionViewHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
