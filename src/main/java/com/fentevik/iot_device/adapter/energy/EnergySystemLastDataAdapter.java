/*
 * Shows the latest energy-system readings in a list view, one row per list element, each with a
 * name, a value, a unit and a chart icon. The caller passes the list to the constructor and can
 * later replace it with update, which redraws the list. getView reuses a recycled row when the
 * list view passes one. It reads the row's view holder back from the row's tag, so the holder has
 * to be attached before any of its fields are read.
 */
package com.fentevik.iot_device.adapter.energy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.energy.EnergySystemLastDataBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 能源系统最新数据适配器
 */

public class EnergySystemLastDataAdapter extends BaseAdapter {


    /**
     * Backing data; getCount calls size() on it directly, so it must not be null.
     */
    private List<EnergySystemLastDataBean.DataBean.DataListBean> mList;
    private Context mContext;

    public EnergySystemLastDataAdapter(Context context, List<EnergySystemLastDataBean.DataBean.DataListBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Replaces the list reference rather than copying it, then asks the list view to redraw; later
     * getCount and getView calls read the new list.
     */
    public void update(List<EnergySystemLastDataBean.DataBean.DataListBean> l) {
        mList = l;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled one is offered; the holder constructor tags that
        // row, and the getTag call below depends on it.
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_air_detail_page2, null);
            EnergySystemLastDataHolder holder = new EnergySystemLastDataHolder(convertView);
        }
        EnergySystemLastDataHolder holder = (EnergySystemLastDataHolder) convertView.getTag();

        // A hasChart of 1 shows the chart icon; any other value makes it INVISIBLE, which keeps
        // its space in the layout. Both branches set visibility because a recycled row keeps the
        // previous item's state.
        if (mList.get(position).hasChart == 1) {
            holder.chartIcon.setVisibility(View.VISIBLE);
        } else {
            holder.chartIcon.setVisibility(View.INVISIBLE);
        }
        holder.typeView.setText(mList.get(position).name);
        holder.contentView.setText(mList.get(position).value);
        holder.unitView.setText(mList.get(position).unit);
        // The divider is made visible on every bind.
        holder.lineView.setVisibility(View.VISIBLE);
        return convertView;
    }

    public class EnergySystemLastDataHolder {
        @ViewInject(R.id.item_air_detail_page2_type)
        private TextView typeView;
        @ViewInject(R.id.item_air_detail_page2_content)
        private TextView contentView;
        @ViewInject(R.id.item_air_detail_page2_unit)
        private TextView unitView;
        @ViewInject(R.id.item_air_detail_iv)
        private ImageView chartIcon;
        @ViewInject(R.id.line)
        private View lineView;

        /**
         * Tags the row with this holder first, then lets ViewUtils fill the annotated fields from
         * the row's child views by id.
         */
        public EnergySystemLastDataHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }

}
