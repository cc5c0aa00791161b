/*
 * Lists chart parameters as selectable rows, each with its description, unit and a mark that
 * mirrors the entry's isSelected flag. Rows are inflated once with a holder tagged on the view and
 * filled by xUtils injection. The adapter sets no click listener, so a caller that changes
 * isSelected must call update or notifyDataSetChanged to redraw.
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

public class ChartCompareAdapter extends BaseAdapter {

    private Context mContext;

    private List<AddChartParamBean.DataBean.DeviceList.ChartParams> mList;

    public ChartCompareAdapter(Context context, List<AddChartParamBean.DataBean.DeviceList.ChartParams> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Takes the caller's list reference as is and redraws the rows.
     */
    public void update(List<AddChartParamBean.DataBean.DeviceList.ChartParams> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * The typed return gives callers ChartParams directly, for example to flip isSelected at a
     * tapped position.
     */
    @Override
    public AddChartParamBean.DataBean.DeviceList.ChartParams getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_chart_param, null);
            new ChartCompareViewHolder(view);
        }
        ChartCompareViewHolder holder = (ChartCompareViewHolder) view.getTag();

        holder.paramName.setText(mList.get(i).field_desc);
        // The second text view carries show_unit beside the parameter's field_desc.
        holder.paramValues.setText(mList.get(i).show_unit);
        // Both branches set the icon, since a recycled row could otherwise keep the last entry's
        // mark.
        if (mList.get(i).isSelected) {
            holder.selectIcon.setImageResource(R.mipmap.icon_select_select);
        } else {
            holder.selectIcon.setImageResource(R.mipmap.icon_default_cicle);
        }
        return view;
    }

    public class ChartCompareViewHolder {

        @ViewInject(R.id.select_iv)
        private ImageView selectIcon;

        @ViewInject(R.id.param_name)
        private TextView paramName;

        @ViewInject(R.id.param_values)
        private TextView paramValues;

        public ChartCompareViewHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
