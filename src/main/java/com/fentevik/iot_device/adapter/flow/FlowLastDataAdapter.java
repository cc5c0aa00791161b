/*
 * Shows the latest flow-meter readings in a list view, one row per element, with its name, value,
 * unit and a chart icon that depends on the element. The constructor takes the initial list, and
 * update replaces it and triggers a redraw. getView recycles rows. It gets each row's views from a
 * holder stored in the row's tag when the row is first inflated.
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

public class FlowLastDataAdapter extends BaseAdapter {

    /**
     * Backing data; it must not be null, because getCount reads its size.
     */
    private List<FlowLastDataBean.FlowLastData.LastFlowChart> mList;
    private Context mContext;

    public FlowLastDataAdapter(Context context, List<FlowLastDataBean.FlowLastData.LastFlowChart> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }


    /**
     * Stores the given list reference, so later changes the caller makes to that list show up on
     * the next redraw.
     */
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
        // Only an unrecycled row is inflated and tagged with a new holder.
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_air_detail_page2, null);
            FlowLastDataHolder holder = new FlowLastDataHolder(convertView);
        }
        FlowLastDataHolder holder = (FlowLastDataHolder) convertView.getTag();

        // A hasChart of 1 shows the chart icon; any other value hides it and keeps its layout
        // space. Both branches are set because a recycled row keeps its last visibility.
        if (mList.get(position).hasChart == 1) {
            holder.chartIcon.setVisibility(View.VISIBLE);
        } else {
            holder.chartIcon.setVisibility(View.INVISIBLE);
        }
        holder.typeView.setText(mList.get(position).name);
        holder.contentView.setText(mList.get(position).value);
        holder.unitView.setText(mList.get(position).unit);

        return convertView;
    }

    public class FlowLastDataHolder {

        @ViewInject(R.id.item_air_detail_page2_type)
        private TextView typeView;

        @ViewInject(R.id.item_air_detail_page2_content)
        private TextView contentView;

        @ViewInject(R.id.item_air_detail_page2_unit)
        private TextView unitView;

        @ViewInject(R.id.item_air_detail_iv)
        private ImageView chartIcon;

        /**
         * Stores the holder as the row's tag, then injects the annotated fields.
         */
        public FlowLastDataHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }

}
