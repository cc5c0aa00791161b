/*
 * Shows the latest flow-meter readings from the energy data in a list view, one row per reading,
 * with its name, value, unit and a chart icon. The constructor takes the initial list, and update
 * replaces it and triggers a redraw. getView reuses recycled rows. It gets each row's views
 * through a holder stored as the row's tag, which the holder's constructor sets when the row is
 * first inflated.
 */
package com.fentevik.iot_device.adapter.energy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.energy.EnergyLastDataBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 流量计详情列表适配器
 */

public class FlowLastDataAdapter extends BaseAdapter {


    private Context mContext;
    /**
     * Backing data; it must not be null, since getCount calls size() on it.
     */
    private List<EnergyLastDataBean.DataBean.FlowmeterBean.DataListBeanX> mList;

    public FlowLastDataAdapter(Context context, List<EnergyLastDataBean.DataBean.FlowmeterBean.DataListBeanX> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Stores the new list reference and notifies the list view, which then calls getCount and
     * getView again.
     */
    public void update(List<EnergyLastDataBean.DataBean.FlowmeterBean.DataListBeanX> l) {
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
        // A fresh row is inflated and tagged with a new holder only when the list view has nothing
        // to recycle.
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_air_detail_page2, null);
            EnergyFlowLastDataHolder holder = new EnergyFlowLastDataHolder(convertView);
        }
        EnergyFlowLastDataHolder holder = (EnergyFlowLastDataHolder) convertView.getTag();

        // A hasChart of 1 shows the chart icon; any other value hides it but keeps its space. Both
        // cases are set because recycled rows keep old visibility.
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

    public class EnergyFlowLastDataHolder {

        @ViewInject(R.id.item_air_detail_page2_type)
        private TextView typeView;

        @ViewInject(R.id.item_air_detail_page2_content)
        private TextView contentView;

        @ViewInject(R.id.item_air_detail_page2_unit)
        private TextView unitView;

        @ViewInject(R.id.item_air_detail_iv)
        private ImageView chartIcon;

        /**
         * Tags the row, then injects the annotated views by id.
         */
        public EnergyFlowLastDataHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
