/*
 * Lists statistics report periods, showing each entry's start date and, when present, its end date
 * after a separator. Rows are inflated once and reuse a tagged holder whose views xUtils fills
 * from the @ViewInject ids.
 */
package com.fentevik.iot_device.adapter.flow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.flowmeter.FlowReportListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class StatisticsReportListAdapter extends BaseAdapter {
    private Context mContext;

    private List<FlowReportListBean.DataBean.ListBean> mList;

    public StatisticsReportListAdapter(Context context, List<FlowReportListBean.DataBean.ListBean> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Replaces the list reference and redraws; the adapter keeps and reads the given list itself.
     */
    public void update(List<FlowReportListBean.DataBean.ListBean> list) {
        mList = list;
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
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_statics_report, null);
            new StatisticsReportViewHolder(view);
        }
        StatisticsReportViewHolder holder = (StatisticsReportViewHolder) view.getTag();
        holder.startTime.setText(mList.get(i).startDate);
        // An empty or null endDate hides both the end time and the separator so the start date
        // shows alone; the else branch makes both visible again because a recycled row may have
        // hidden them.
        if (TextUtils.isEmpty(mList.get(i).endDate)) {
            holder.endTime.setVisibility(View.GONE);
            holder.split.setVisibility(View.GONE);
        } else {
            holder.endTime.setText(mList.get(i).endDate);
            holder.endTime.setVisibility(View.VISIBLE);
            holder.split.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Set as the row's tag, so getView reaches the start, end and separator views without looking
     * them up again.
     */
    public class StatisticsReportViewHolder {
        @ViewInject(R.id.item_statics_report_stime)
        private TextView startTime;

        @ViewInject(R.id.item_statics_report_etime)
        private TextView endTime;

        @ViewInject(R.id.item_statics_report_split)
        private TextView split;

        public StatisticsReportViewHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
