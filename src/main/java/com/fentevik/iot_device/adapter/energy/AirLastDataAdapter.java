/*
 * Feeds an AdapterView such as a ListView with rows of compressor readings, each showing a name, a
 * value, a unit and an icon that appears only when the row's hasChart is 1. The list given to the
 * constructor or to update is held by reference and read directly by getCount, getItem and
 * getView, so it must not be null. getView inflates item_air_detail_page2 only when no view is
 * offered for reuse, and the holder built then stays attached as the view's tag.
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

public class AirLastDataAdapter extends BaseAdapter {
    private Context mContext;
    private List<EnergyLastDataBean.DataBean.CompressorBean.DataListBean> mList;

    public AirLastDataAdapter(Context mContext, List<EnergyLastDataBean.DataBean.CompressorBean.DataListBean> data) {
        this.mContext = mContext;
        this.mList = data;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Replaces the held list reference and asks attached views to redraw, so rows are rebuilt from
     * the new list on the next getView calls; no copy is made.
     */
    public void update(List<EnergyLastDataBean.DataBean.CompressorBean.DataListBean> data) {
        this.mList = data;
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
        // A null convertView means no view is free for reuse; inflating here and building the
        // holder tags the new view, which is why the getTag call below works for fresh and
        // recycled views alike.
        if (convertView==null){
            convertView = View.inflate(mContext, R.layout.item_air_detail_page2,null);
            AirLastDataViewHolder holder = new AirLastDataViewHolder(convertView);
        }
        AirLastDataViewHolder holder = (AirLastDataViewHolder) convertView.getTag();
        // Both branches set visibility so a recycled view never keeps its previous row's icon
        // state; INVISIBLE still reserves the icon's space in the row.
        if (mList.get(position).hasChart == 1){
            holder.icon.setVisibility(View.VISIBLE);
        }else{
            holder.icon.setVisibility(View.INVISIBLE);
        }
        holder.type.setText(mList.get(position).name);
        holder.content.setText(mList.get(position).value);
        holder.unit.setText(mList.get(position).unit);
        return convertView;
    }


    public class AirLastDataViewHolder{
        @ViewInject(R.id.item_air_detail_page2_type)
        private TextView type;
        @ViewInject(R.id.item_air_detail_page2_content)
        private TextView content;
        @ViewInject(R.id.item_air_detail_page2_unit)
        private TextView unit;
        @ViewInject(R.id.item_air_detail_iv)
        private ImageView icon;

        /**
         * Sets itself as the view's tag and then lets xUtils fill each annotated field with the
         * child view found by its id; getView depends on that tag.
         */
        public AirLastDataViewHolder(View convertView) {
            convertView.setTag(this);
            ViewUtils.inject(this,convertView);
        }

    }


}
