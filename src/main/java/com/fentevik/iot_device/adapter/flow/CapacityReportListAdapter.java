/*
 * Lists capacity report periods, one row per report. Each row shows the start date and, when
 * present, a separator and an end date. The constructor takes the first list, and update swaps the
 * list and redraws. Rows are recycled, and each row's views are reached through a holder kept in
 * the row's tag.
 */
package com.fentevik.iot_device.adapter.flow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.flowmeter.FlowCapacityReportListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CapacityReportListAdapter extends BaseAdapter {

    /**
     * Backing data; getCount calls size() on it, so it must not be null.
     */
    private List<FlowCapacityReportListBean.DataBean> mList;
    private Context mContext;

    public CapacityReportListAdapter(Context context, List<FlowCapacityReportListBean.DataBean> list) {
        this.mContext = context;
        this.mList = list;
    }


    public void update(List<FlowCapacityReportListBean.DataBean> l) {
        mList = l;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row and holder are created only when no recycled row is passed.
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_statics_report, null);
            CapacityReportHolder holder = new CapacityReportHolder(convertView);
        }
        CapacityReportHolder holder = (CapacityReportHolder) convertView.getTag();

        holder.startTimeView.setText(mList.get(position).start_date);
        // TextUtils.isEmpty is true for null or "", and then both the end date and the separator
        // are hidden, so the row shows only the start date. Both branches set visibility because a
        // recycled row may come from a report that had an end date.
        if (TextUtils.isEmpty(mList.get(position).end_date)) {
            holder.endTimeView.setVisibility(View.GONE);
            holder.splitView.setVisibility(View.GONE);
        } else {
            holder.endTimeView.setVisibility(View.VISIBLE);
            holder.splitView.setVisibility(View.VISIBLE);
            holder.endTimeView.setText(mList.get(position).end_date);
        }

        return convertView;
    }

    public class CapacityReportHolder {

        @ViewInject(R.id.item_statics_report_stime)
        private TextView startTimeView;
        @ViewInject(R.id.item_statics_report_etime)
        private TextView endTimeView;
        @ViewInject(R.id.item_statics_report_split)
        private TextView splitView;

        /**
         * Stores this holder as the row's tag before ViewUtils injects the annotated fields.
         */
        public CapacityReportHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }


}
