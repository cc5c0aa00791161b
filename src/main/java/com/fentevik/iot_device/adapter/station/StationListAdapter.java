/*
 * Lists stations as rows of user name and station name, using the item_station_list layout. update
 * swaps the list and calls notifyDataSetChanged. getView reuses a row's holder from its tag and
 * fills only the two text fields.
 */
package com.fentevik.iot_device.adapter.station;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.station.StationListBean.StationData.StationList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class StationListAdapter extends BaseAdapter{

	private Context mContext;
	private List<StationList> mList;
	
	public StationListAdapter(Context mContext, List<StationList> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * The new list is used directly, not copied, and the view is told to redraw from it.
	 */
	public void update(List<StationList> mList){
		this.mList = mList;
		this.notifyDataSetChanged();
	}
	@Override
	public StationList getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StationListViewHolder listViewHolder = null;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_station_list, null);
			listViewHolder = new StationListViewHolder(convertView);
		}
		// On a fresh row the holder constructor has just tagged the view, so one read serves both
		// paths.
		listViewHolder = (StationListViewHolder) convertView.getTag();
		listViewHolder.user.setText(mList.get(position).user_name);
		listViewHolder.name.setText(mList.get(position).p_name);
		
		return convertView;
	}

	public class StationListViewHolder{
	
		@ViewInject(R.id.item_station_list_user)
		private TextView user;
		@ViewInject(R.id.item_station_list_name)
		private TextView name;
		
		public StationListViewHolder(View view){
			view.setTag(this);
			ViewUtils.inject(this, view);
		}
	}
}
