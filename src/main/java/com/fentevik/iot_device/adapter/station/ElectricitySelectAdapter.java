/*
 * Shows electricity meters as selectable rows, each with collector number, name, user name, brand,
 * model, an online or offline state and a tick icon. update swaps the backing list and calls
 * notifyDataSetChanged so the view redraws from it. getLists returns the current list, or a new
 * empty list when none is set. Selection lives in each entry's isSelected flag, which getView only
 * reads, so a caller changes the flag and then refreshes. Rows are recycled through a holder kept
 * in the view's tag and filled by xUtils injection.
 */
package com.fentevik.iot_device.adapter.station;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityRespBean;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityRespBean.DataBean.ListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ElectricitySelectAdapter extends BaseAdapter{

	private Context mContext;
	private List<ElectricityRespBean.DataBean.ListBean> mList;
	
	public ElectricitySelectAdapter(Context mContext,List<ListBean> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * When a list is set, the caller gets that same list object, so changes made through it reach
	 * the adapter but appear only after a refresh.
	 */
	public List<ListBean> getLists(){
		return mList == null ? new ArrayList<>() : mList;
	}

	/**
	 * Keeps the given reference rather than copying its entries, then asks the attached view to
	 * rebuild its rows.
	 */
	public void update(List<ListBean> mList ){
		this.mList = mList;
		this.notifyDataSetChanged();
	}
	@Override
	public Object getItem(int position) {
		// Yields null when no list is set; otherwise position must lie within the list.
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Here the id is the row's position, unlike the other adapters in this package, which
		// return 0.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ElectricitySelectViewHolder electricityViewHolder =null;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_electricity_select_list, null);
			electricityViewHolder = new ElectricitySelectViewHolder(convertView);
		}
		// Read from the tag on both paths; a new row's holder was attached by its constructor just
		// above.
		electricityViewHolder = (ElectricitySelectViewHolder)convertView.getTag();
		electricityViewHolder.sn.setText(mList.get(position).combox_sn);
		electricityViewHolder.name.setText(mList.get(position).p_name);
		electricityViewHolder.runtime.setText(mList.get(position).user_name); // 这里放 用户 而不是 runtime
		electricityViewHolder.brand.setText(mList.get(position).brand_name);
		electricityViewHolder.model.setText(mList.get(position).model_name);

		// A null status is read as empty, and any value other than "1" is shown as offline, so a
		// recycled row never keeps another row's text, colour, line and icon.
		String status = mList.get(position).status;
		switch (status == null ? "" : status){
			case "1": // 在线
				electricityViewHolder.status.setText(mContext.getResources().getString(R.string.home_online));
				electricityViewHolder.status.setTextColor(mContext.getResources().getColor(R.color.login_button_color));
				electricityViewHolder.lineView.setBackgroundColor(mContext.getResources().getColor(R.color.login_button_color));
				electricityViewHolder.airIcon.setImageResource(R.drawable.icon_item_air_online_new);
				break;
			case "0": // 离线
			default:
				electricityViewHolder.status.setText(mContext.getResources().getString(R.string.home_offline));
				electricityViewHolder.status.setTextColor(mContext.getResources().getColor(R.color.nine_black));
				electricityViewHolder.lineView.setBackgroundColor(mContext.getResources().getColor(R.color.nine_black));
				electricityViewHolder.airIcon.setImageResource(R.drawable.home_offline_icon);
				break;
		}
		// Both branches set the icon, because a recycled row may still show the previous entry's
		// tick.
		if (mList.get(position).isSelected){
			electricityViewHolder.selectIcon.setImageResource(R.mipmap.icon_select_select);
		}else{
			electricityViewHolder.selectIcon.setImageResource(R.mipmap.icon_default_cicle);
		}
		return convertView;
	}

	public class ElectricitySelectViewHolder{
		
		//状态图标
		@ViewInject(R.id.item_air_icon)
		private ImageView airIcon;
		//序列号
		@ViewInject(R.id.item_air_sn)
		private TextView sn;
		//名称
		@ViewInject(R.id.item_air_name)
		private TextView name;
		//状态
		@ViewInject(R.id.item_air_status)
		private TextView status;
		//开机时长
		@ViewInject(R.id.item_air_runtime)
		private TextView runtime;
		//品牌
		@ViewInject(R.id.item_tv_electricity_brand)
		private TextView brand;
		//型号
		@ViewInject(R.id.item_tv_electricity_model)
		private TextView model;
		//特殊字段2
		@ViewInject(R.id.item_air_special2)
		private TextView specialText;
		//特殊字段2
		@ViewInject(R.id.item_air_special_ll)
		private LinearLayout specialLayout;
		//线
		@ViewInject(R.id.item_air_view)
		private View lineView;
		/**
		 * The tick icon that getView switches between selected and empty according to isSelected.
		 */
		@ViewInject(R.id.air_select_iv)
		private ImageView selectIcon;
		
		public ElectricitySelectViewHolder(View view){
			view.setTag(this);
			ViewUtils.inject(this, view);
		}
	}

}
