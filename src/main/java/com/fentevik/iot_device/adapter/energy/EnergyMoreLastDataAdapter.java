/*
 * Supplies rows for the extra energy readings, each a name, value and unit, plus an icon that
 * appears only when hasChart is 1. It reuses the item_air_detail_page2 layout and the same view
 * ids as the other reading adapters. The list is held by reference and indexed on every bind, so
 * it must be non-null, and update replaces it and then redraws.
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

public class EnergyMoreLastDataAdapter extends BaseAdapter {
    private Context mContext;
    private List<EnergyLastDataBean.DataBean.EnergyBean.EnergyDataMore> mList;

    public EnergyMoreLastDataAdapter(Context mContext, List<EnergyLastDataBean.DataBean.EnergyBean.EnergyDataMore> data) {
        this.mContext = mContext;
        this.mList = data;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Stores the new list reference without copying and triggers notifyDataSetChanged, after which
     * count and rows come from this list.
     */
    public void update(List<EnergyLastDataBean.DataBean.EnergyBean.EnergyDataMore> data) {
        this.mList = data;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is offered for reuse; the holder built here tags it,
        // and getTag then returns that holder on every later bind.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_air_detail_page2, null);
            EnergyMoreLastDataViewHolder holder = new EnergyMoreLastDataViewHolder(convertView);
        }
        EnergyMoreLastDataViewHolder holder = (EnergyMoreLastDataViewHolder) convertView.getTag();
        // Setting visibility on both paths resets whatever a reused view showed; hasChart 0 gives
        // INVISIBLE, which hides the icon while keeping its space.
        if (mList.get(position).hasChart == 1) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }
        holder.type.setText(mList.get(position).name);
        holder.content.setText(mList.get(position).value);
        holder.unit.setText(mList.get(position).unit);
        return convertView;
    }


    public class EnergyMoreLastDataViewHolder {
        @ViewInject(R.id.item_air_detail_page2_type)
        private TextView type;
        @ViewInject(R.id.item_air_detail_page2_content)
        private TextView content;
        @ViewInject(R.id.item_air_detail_page2_unit)
        private TextView unit;
        @ViewInject(R.id.item_air_detail_iv)
        private ImageView icon;

        /**
         * Sets the tag first and then lets xUtils fill the four annotated widget fields from the
         * view.
         */
        public EnergyMoreLastDataViewHolder(View convertView) {
            convertView.setTag(this);
            ViewUtils.inject(this, convertView);
        }

    }


}
