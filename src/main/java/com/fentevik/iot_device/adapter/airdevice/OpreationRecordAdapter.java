/*
 * Lists device start and stop records, showing each record's creation time, its name and whether
 * it was a start or a stop. The record's type string picks the label: "1" means start, and any
 * other value means stop. update replaces the list and redraws it. Rows reuse their views through
 * the holder kept in each view's tag.
 */
package com.fentevik.iot_device.adapter.airdevice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.airdevice.OnOffRecordBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class OpreationRecordAdapter extends BaseAdapter{

    private Context mContext;
    private List<OnOffRecordBean.RecordList> mList;

    public OpreationRecordAdapter(Context context, List<OnOffRecordBean.RecordList> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public void update(List<OnOffRecordBean.RecordList> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public OnOffRecordBean.RecordList getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_operation_record, null);
            // Creating the holder sets it as the view's tag, so the next line reads it back for
            // fresh and recycled views.
            OperationRecordViewHolder holder = new OperationRecordViewHolder(convertView);
        }
        OperationRecordViewHolder holder = (OperationRecordViewHolder) convertView.getTag();

        holder.time.setText(mList.get(position).create_time);
        holder.name.setText(mList.get(position).n_name);
        // Calling equals on the literal keeps a null type from throwing; null, "0" or "2" all show
        // the stop text.
        if ("1".equals(mList.get(position).type)) {
            holder.type.setText(mContext.getResources().getString(R.string.start_device));
        } else {
            holder.type.setText(mContext.getResources().getString(R.string.stop_device));
        }

        return convertView;
    }

    public class OperationRecordViewHolder {

        @ViewInject(R.id.operation_time)
        private TextView time;

        @ViewInject(R.id.item_operation_type)
        private TextView type;

        @ViewInject(R.id.item_operation_name)
        private TextView name;

        /**
         * Tags the view before injecting the three text fields, so one holder per inflated row
         * serves every later bind.
         */
        public OperationRecordViewHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
