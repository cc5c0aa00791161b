/*
 * Binds device permission records to rows showing user, time, device name, combox serial and an
 * audit result. Rows reuse a tag-stored holder, so each bind rewrites all five fields; update
 * swaps the backing list and redraws.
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

public class HaveAuditAdapter extends BaseAdapter {

    private Context mContext;
    private List<DevicePermissionBean.DataBean> mList;

    public HaveAuditAdapter(Context mContext,List<DevicePermissionBean.DataBean> mList){
        this.mContext = mContext;
        this.mList = mList;
    }

    /**
     * Replaces the list reference without copying, then redraws; a null list would make getCount
     * throw.
     */
    public void update(List<DevicePermissionBean.DataBean> list) {
        this.mList = list;
        notifyDataSetChanged();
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
        HaveAuditViewHolder holder;

        // A new row's holder stores itself as the tag, so the getTag below works for new and
        // recycled rows alike.
        if (view==null){
            view = View.inflate(mContext, R.layout.item_have_audit,null);
            holder = new HaveAuditViewHolder(view);
        }

        holder = (HaveAuditViewHolder)view.getTag();

        holder.nameText.setText(mList.get(i).user_name);
        holder.timeText.setText(mList.get(i).create_time);
        holder.deviceText.setText(mList.get(i).compressor_name);
        holder.comboxText.setText(mList.get(i).combox_sn);
        // Only authorized records (is_auth == 1) show a result: apply_type 0 gives one_control and
        // any other value gives forever_control.
        if (mList.get(i).is_auth==1){
            if (mList.get(i).apply_type==0){
                holder.resultText.setText(mContext.getResources().getString(R.string.one_control));
            }else {
                holder.resultText.setText(mContext.getResources().getString(R.string.forever_control));
            }
        }else {
            // Cleared explicitly so a recycled row does not keep the result of the record it
            // showed before.
            holder.resultText.setText("");
        }



        return view;
    }

    public class HaveAuditViewHolder {

        @ViewInject(R.id.item_audit_name)
        private TextView nameText;

        @ViewInject(R.id.item_audit_time)
        private TextView timeText;

        @ViewInject(R.id.item_audit_device)
        private TextView deviceText;

        @ViewInject(R.id.item_audit_combox)
        private TextView comboxText;

        @ViewInject(R.id.item_audit_result)
        private TextView resultText;

        public HaveAuditViewHolder(View view){
            view.setTag(this);
            ViewUtils.inject(this,view);
        }
    }
}
