/*
 * Shows compressor entries as read-only rows with a fixed device-type label and icon, plus p_name,
 * brand_name, combox_sn and model_name from each entry. The list is fixed at construction and
 * there is no update method, so the caller changes the list it passed and calls
 * notifyDataSetChanged. Rows reuse a holder tagged on the view and filled by xUtils injection.
 */
package com.fentevik.iot_device.adapter.station;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.station.AddChartParamBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CompareAirAdapter extends BaseAdapter {
    private Context mContext;

    private List<AddChartParamBean.DataBean.DeviceList.CompressorBean> airList;

    public CompareAirAdapter(Context context, List<AddChartParamBean.DataBean.DeviceList.CompressorBean> airList) {
        mContext = context;
        this.airList = airList;
    }

    @Override
    public int getCount() {
        return airList.size();
    }

    @Override
    public AddChartParamBean.DataBean.DeviceList.CompressorBean getItem(int i) {
        return airList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_compare_device, null);
            new CompareAirViewHolder(view);
        }
        CompareAirViewHolder holder = (CompareAirViewHolder) view.getTag();
        // The type label and icon are the same for every row; only the text fields below change
        // per entry.
        holder.deviceType.setText(mContext.getResources().getString(R.string.air_name_xml));
        holder.icon.setImageResource(R.mipmap.icon_air_for_all);
        holder.name.setText(airList.get(i).p_name);
        holder.brand.setText(airList.get(i).brand_name);
        holder.combox.setText(airList.get(i).combox_sn);
        holder.model.setText(airList.get(i).model_name);
        return view;
    }

    /**
     * Injected row views; the holder is stored as the view's tag so recycled rows skip the lookup.
     */
    public class CompareAirViewHolder {
        @ViewInject(R.id.item_device_type)
        private TextView deviceType;

        @ViewInject(R.id.item_icon)
        private ImageView icon;

        @ViewInject(R.id.item_name)
        private TextView name;

        @ViewInject(R.id.item_combox)
        private TextView combox;

        @ViewInject(R.id.item_brand)
        private TextView brand;

        @ViewInject(R.id.item_model)
        private TextView model;

        public CompareAirViewHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
