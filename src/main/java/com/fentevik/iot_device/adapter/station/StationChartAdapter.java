/*
 * Lists station charts, each row showing a chart's name and one line per chart parameter. The
 * parameter lines are built in code on every getView call. The row's parameter container is
 * cleared first, then one item_compare_param_add_ll view is inflated and added for each entry in
 * chart_params. Rows otherwise follow the usual pattern: the holder is kept in the view's tag,
 * filled by xUtils, and update swaps the list and redraws.
 */
package com.fentevik.iot_device.adapter.station;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.station.StationChartBean.DataBean.ListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class StationChartAdapter extends BaseAdapter{

	private Context mContext;
	private List<ListBean> mList;
	
	public StationChartAdapter(Context mContext, List<ListBean> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	public void update(List<ListBean> mList){
		this.mList = mList;
		this.notifyDataSetChanged();
	}
	@Override
	public ListBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StationChartViewHolder chartViewHolder = null;
		if(null == convertView){
			convertView = View.inflate(mContext, R.layout.item_station_chart, null);
			chartViewHolder = new StationChartViewHolder(convertView);
		}
		chartViewHolder = (StationChartViewHolder) convertView.getTag();
		// Without this clear, a recycled row would keep the previous chart's parameter lines and
		// gain more on each reuse.
		chartViewHolder.paramsLayout.removeAllViews();
		chartViewHolder.chartName.setText(mList.get(position).chart_name);
		
		
		// A chart with an empty chart_params list shows only its name; chart_params itself must
		// not be null.
		for (int i = 0; i < mList.get(position).chart_params.size(); i++) {
			
			// The view with id compare_param_add_ll is taken from the freshly inflated tree, and
			// that view is what gets added to the row.
			LinearLayout paramContentLayout = (LinearLayout)(LayoutInflater.from(mContext).
					inflate(R.layout.item_compare_param_add_ll, null)).findViewById(R.id.compare_param_add_ll);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels, so the gap is 2 pixels above and below each line, not 2 dp.
			layoutParams.setMargins(0, 2, 
					0, 2);
			paramContentLayout.setLayoutParams(layoutParams);
			chartViewHolder.paramsLayout.addView(paramContentLayout);
			TextView nameText = (TextView)paramContentLayout.findViewById(R.id.comparison_params_name);
			// Both a null and an empty field_desc give an empty label.
			if(TextUtils.isEmpty(mList.get(position).chart_params.get(i).field_desc)){
				nameText.setText("");
			}else{
				nameText.setText(mList.get(position).chart_params.get(i).field_desc);
			}
		}
		
		
		
		return convertView;
	}

	public class StationChartViewHolder{
	
		@ViewInject(R.id.item_station_chart_name)
		private TextView chartName;
		@ViewInject(R.id.item_station_params_ll)
		private LinearLayout paramsLayout;
		
		public StationChartViewHolder(View view){
			view.setTag(this);
			ViewUtils.inject(this, view);
		}
		
	}
}
