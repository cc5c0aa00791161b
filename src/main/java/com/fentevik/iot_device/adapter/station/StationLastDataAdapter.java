/*
 * Shows a station's latest readings as rows of name, value and unit, with a chart icon on entries
 * that have a chart. update replaces the list and refreshes the view. getView inflates
 * item_air_detail_page2 only when no row is recycled. It reads back from the tag the holder that
 * xUtils filled, then sets the icon and the three text fields.
 */
package com.fentevik.iot_device.adapter.station;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.station.RealTimeDataBean.RealTimeList.ListData.DataListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 最新数据列表
 */
public class StationLastDataAdapter extends BaseAdapter {

	private Context mContext;
	private List<DataListBean> mList;

	public StationLastDataAdapter(Context mContext, List<DataListBean> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	public void update(List<DataListBean> mList) {
		this.mList = mList;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Gives 0 for every position, so row ids carry no information.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StationLastDataViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_air_detail_page2, null);
			holder = new StationLastDataViewHolder(convertView);
		}
		// Holders for both new and recycled rows come from the tag set in the holder's
		// constructor.
		holder = (StationLastDataViewHolder) convertView.getTag();
		//是否有曲线
		if (mList.get(position).hasChart == 1) {//有
			holder.chartIcon.setVisibility(View.VISIBLE);
		} else {
			holder.chartIcon.setVisibility(View.INVISIBLE);
		}
		holder.type.setText(mList.get(position).name);
		holder.content.setText(mList.get(position).value);
		holder.unit.setText(mList.get(position).unit);

		return convertView;
	}

	public class StationLastDataViewHolder {

		@ViewInject(R.id.item_air_detail_page2_type)
		private TextView type;
		@ViewInject(R.id.item_air_detail_page2_content)
		private TextView content;
		@ViewInject(R.id.item_air_detail_page2_unit)
		private TextView unit;
		@ViewInject(R.id.item_air_detail_iv)
		private ImageView chartIcon;

		public StationLastDataViewHolder(View view) {
			view.setTag(this);
			ViewUtils.inject(this, view);
		}

	}
}
