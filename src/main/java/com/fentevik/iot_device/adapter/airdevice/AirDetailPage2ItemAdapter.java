/*
 * Feeds a list view with rows of the device's latest readings. Each row shows a name, a value and
 * a unit, plus an icon shown only when the item's hasChart flag is 1. The caller passes the list
 * at construction and may swap it later through update, which redraws the list. getCount, getItem
 * and getView all read that same list, so it must not be null. Each row view keeps its
 * DetailViewHolder as its tag, so recycled views skip the widget lookup.
 */
package com.fentevik.iot_device.adapter.airdevice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.airdevice.AirLastDataBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class AirDetailPage2ItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<AirLastDataBean.AirLastData.AirData> mList;

    public AirDetailPage2ItemAdapter(Context context, List<AirLastDataBean.AirLastData.AirData> list){
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public void update(List<AirLastDataBean.AirLastData.AirData> list){
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_air_detail_page2, null);
            // The holder's constructor stores itself as the view's tag, so the getTag call below
            // finds it for fresh and recycled views alike.
            DetailViewHolder holder = new DetailViewHolder(convertView);
        }
        DetailViewHolder holder = (DetailViewHolder) convertView.getTag();
        //图标的显示隐藏控制及绑定
        if(mList.get(position).hasChart == 1){
            holder.icon.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the icon's space in the layout, and setting visibility in both
            // branches resets a recycled row that last showed a chart.
            holder.icon.setVisibility(View.INVISIBLE);
        }
        holder.type.setText(mList.get(position).name);
        holder.content.setText(mList.get(position).value);
        holder.unit.setText(mList.get(position).unit);
        return convertView;
    }

    public class DetailViewHolder{
        @ViewInject(R.id.item_air_detail_iv)
        private ImageView icon;

        @ViewInject(R.id.item_air_detail_page2_type)
        private TextView type;

        @ViewInject(R.id.item_air_detail_page2_content)
        private TextView content;

        @ViewInject(R.id.item_air_detail_page2_unit)
        private TextView unit;

        public DetailViewHolder(View view){
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
