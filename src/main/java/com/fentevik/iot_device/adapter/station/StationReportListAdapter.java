/*
 * Lists station reports as rows of start time, end time and a third column, in the
 * item_station_report_list layout. update replaces the list and redraws the view. getView recycles
 * rows through the holder stored in each view's tag and sets all three text fields on every call.
 */
package com.fentevik.iot_device.adapter.station;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.station.StationReportListBean.StationReportData.StationReportList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class StationReportListAdapter extends BaseAdapter{

	private Context mContext;
	private List<StationReportList> mList;
	
	public StationReportListAdapter(Context mContext, List<StationReportList> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * The caller's list is kept as is, and the refresh makes the view ask for rows again.
	 */
	public void update(List<StationReportList> mList){
		this.mList = mList;
		this.notifyDataSetChanged();
	}
	@Override
	public StationReportList getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StationReportListViewHolder listViewHolder = null;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_station_report_list, null);
			listViewHolder = new StationReportListViewHolder(convertView);
		}
		// The holder is taken from the tag whether the row was just inflated or recycled.
		listViewHolder = (StationReportListViewHolder) convertView.getTag();
		listViewHolder.startTime.setText(mList.get(position).startTime);
		listViewHolder.endTime.setText(mList.get(position).endTime);
		// The column held in result shows the entry's saveTime.
		listViewHolder.result.setText(mList.get(position).saveTime);
		
		return convertView;
	}

	public class StationReportListViewHolder{
	
		@ViewInject(R.id.item_energy_list_start)
		private TextView startTime;
		@ViewInject(R.id.item_energy_list_end)
		private TextView endTime;
		@ViewInject(R.id.item_energy_list_result)
		private TextView result;
		
		public StationReportListViewHolder(View view){
			view.setTag(this);
			ViewUtils.inject(this, view);
		}
	}
}
