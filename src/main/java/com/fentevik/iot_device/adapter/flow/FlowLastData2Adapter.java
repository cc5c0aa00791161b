/*
 * Shows the latest flow-chart readings in a list view, one row per element, with its name, value
 * and unit. The chart icon is shown on every row. The constructor takes the first list, and update
 * swaps it and redraws. Rows are recycled, and their views are reached through a holder that the
 * holder's constructor stores as the row's tag.
 */
package com.fentevik.iot_device.adapter.flow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.flowmeter.FlowLastDataBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class FlowLastData2Adapter extends BaseAdapter {


    /**
     * Backing data; getCount calls size() on it, so it must not be null.
     */
    private List<FlowLastDataBean.FlowLastData.LastFlowChart> mList;
    private Context mContext;

    public FlowLastData2Adapter(Context context, List<FlowLastDataBean.FlowLastData.LastFlowChart> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }


    public void update(List<FlowLastDataBean.FlowLastData.LastFlowChart> l) {
        this.mList = l;
        notifyDataSetChanged();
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

        // A fresh row and holder are made only when no recycled row is offered.
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_air_detail_page2, null);
            FlowLastData2Holder holder = new FlowLastData2Holder(convertView);
        }
        FlowLastData2Holder holder = (FlowLastData2Holder) convertView.getTag();

        // The chart icon is made visible for every row, with no check of the item.
        holder.chartIcon.setVisibility(View.VISIBLE);
        holder.typeView.setText(mList.get(position).name);
        holder.contentView.setText(mList.get(position).value);
        holder.unitView.setText(mList.get(position).unit);
        return convertView;

    }

    public class FlowLastData2Holder {

        @ViewInject(R.id.item_air_detail_page2_type)
        private TextView typeView;
        @ViewInject(R.id.item_air_detail_page2_content)
        private TextView contentView;
        @ViewInject(R.id.item_air_detail_page2_unit)
        private TextView unitView;
        @ViewInject(R.id.item_air_detail_iv)
        private ImageView chartIcon;

        /**
         * Sets the tag first, then injects the annotated views by id.
         */
        public FlowLastData2Holder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
