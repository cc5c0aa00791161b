/*
 * Lists flowmeters for selection, one item_flow_select_list row per entry, showing collector
 * number, name, user, brand, model, an online or offline state and a tick icon. update replaces
 * the backing list and tells the view to redraw. The selected state comes from each entry's
 * isSelected flag, which the adapter reads but never changes. As in the other adapters, the row's
 * holder lives in its tag and is filled by xUtils.
 */
package com.fentevik.iot_device.adapter.station;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.flowmeter.FlowListBean.FlowList.FlowListDetail;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class FlowSelectAdapter extends BaseAdapter{

	private Context mContext;
	private List<FlowListDetail> mList;
	
	public FlowSelectAdapter(Context mContext, List<FlowListDetail> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Stores the caller's list itself, not a copy, then triggers a redraw through
	 * notifyDataSetChanged.
	 */
	public void update(List<FlowListDetail> mList){
		this.mList = mList;
		this.notifyDataSetChanged();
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
		FlowSelectViewHolder flowSelectViewHolder = null;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_flow_select_list, null);
			flowSelectViewHolder = new FlowSelectViewHolder(convertView);
		}
		// The holder comes from the tag whether the row was just inflated or recycled.
		flowSelectViewHolder = (FlowSelectViewHolder)convertView.getTag();
		flowSelectViewHolder.sn.setText(mList.get(position).combox_sn);
		flowSelectViewHolder.name.setText(mList.get(position).p_name);
		flowSelectViewHolder.user.setText(mList.get(position).user_name);
		flowSelectViewHolder.brand.setText(mList.get(position).brand_name);
		flowSelectViewHolder.model.setText(mList.get(position).model_name);
		// status must hold a decimal integer, since Integer.valueOf throws NumberFormatException
		// on null or other text. The value 1 shows online in the button colour; any other number,
		// for example 0 or 2, takes the offline branch in the status colour.
		if(Integer.valueOf(mList.get(position).status) == 1){//在线
			flowSelectViewHolder.status.setText(mContext.getResources().getString(R.string.online));
			// The status text and the line below it share one colour, so both branches set the two
			// of them together.
			flowSelectViewHolder.status.setTextColor(mContext.getResources().getColor(R.color.login_button_color));
			flowSelectViewHolder.selectLine.setBackgroundColor(mContext.getResources().getColor(R.color.login_button_color));
			flowSelectViewHolder.icon.setImageResource(R.drawable.icon_item_air_online_new);
		}else{
			flowSelectViewHolder.status.setText(mContext.getResources().getString(R.string.home_offline));
			flowSelectViewHolder.status.setTextColor(mContext.getResources().getColor(R.color.home_status_color));
			flowSelectViewHolder.selectLine.setBackgroundColor(mContext.getResources().getColor(R.color.home_status_color));
			flowSelectViewHolder.icon.setImageResource(R.drawable.home_offline_icon);
		}
		// Both outcomes set the icon, so a reused row drops the previous entry's tick.
		if (mList.get(position).isSelected){
			flowSelectViewHolder.selectIcon.setImageResource(R.mipmap.icon_select_select);
		}else{
			flowSelectViewHolder.selectIcon.setImageResource(R.mipmap.icon_default_cicle);
		}
		return convertView;
	}

	public class FlowSelectViewHolder{
		
		//图标
		@ViewInject(R.id.item_flow_icon)
		private ImageView icon;
		//序列号
		@ViewInject(R.id.item_flow_sn)
		private TextView sn;
		//名称
		@ViewInject(R.id.item_flow_name)
		private TextView name;
		//状态
		@ViewInject(R.id.item_flow_status)
		private TextView status;
		//用户
		@ViewInject(R.id.item_flow_user)
		private TextView user;
		//品牌
		@ViewInject(R.id.item_flow_brand)
		private TextView brand;
		//型号
		@ViewInject(R.id.item_flow_model)
		private TextView model;
		
		@ViewInject(R.id.air_select_iv)
		private ImageView selectIcon;
		
		@ViewInject(R.id.item_flow_sel_line)
		private View selectLine;
		
		/**
		 * setTag comes before injection so that getView can read the holder back from any row this
		 * adapter has inflated.
		 */
		public FlowSelectViewHolder(View view){
			view.setTag(this);
			ViewUtils.inject(this, view);
		}
	}
}
