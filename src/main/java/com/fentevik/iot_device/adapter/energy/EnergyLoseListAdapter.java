/*
 * Lists energy-loss periods, each row showing a start time, an end time and a result made of the
 * encon value followed by its unit. Times are shown as they come from the bean, without
 * conversion. One item_energy_lose_list view is inflated for each new row, and the holder stored
 * in its tag lets reused views skip the lookups.
 */
package com.fentevik.iot_device.adapter.energy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.energy.EnergyLoseListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class EnergyLoseListAdapter extends BaseAdapter {
    private Context mContext;
    private List<EnergyLoseListBean.EnergyLseDataBean.ListBean> mList;

    public EnergyLoseListAdapter(Context mContext, List<EnergyLoseListBean.EnergyLseDataBean.ListBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Swaps the held list reference and notifies observers; the list must not be null, since
     * getCount reads its size.
     */
    public void update(List<EnergyLoseListBean.EnergyLseDataBean.ListBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public EnergyLoseListBean.EnergyLseDataBean.ListBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder made here becomes the view's tag, which the getTag call below relies on for
        // both new and reused views.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_energy_lose_list, null);
            EnergyLoseListViewHolder holder = new EnergyLoseListViewHolder(convertView);
        }
        EnergyLoseListViewHolder holder = (EnergyLoseListViewHolder) convertView.getTag();
        holder.start.setText(mList.get(position).start_time);
        holder.end.setText(mList.get(position).end_time);
        // Value and unit are joined with no separator: encon 12.5 with unit kWh shows as 12.5kWh.
        holder.result.setText(mList.get(position).encon + mList.get(position).unit);
        return convertView;
    }


    public class EnergyLoseListViewHolder {
        @ViewInject(R.id.item_energy_list_start)
        private TextView start;
        @ViewInject(R.id.item_energy_list_end)
        private TextView end;
        @ViewInject(R.id.item_energy_list_result)
        private TextView result;

        /**
         * Tags the view and then injects the three TextViews by their ids.
         */
        public EnergyLoseListViewHolder(View convertView) {
            convertView.setTag(this);
            ViewUtils.inject(this, convertView);
        }

    }


}
