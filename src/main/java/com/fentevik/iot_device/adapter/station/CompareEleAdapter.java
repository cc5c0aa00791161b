/*
 * Feeds a list of electricity-meter entries to an Android list view, one row per entry in the
 * item_compare_device layout. getView inflates a row only when the list offers no recycled view.
 * The holder's constructor stores itself as the row's tag and lets xUtils fill its annotated view
 * fields, so every later call finds the holder on the tag. Each row gets a fixed type label and
 * icon, plus the entry's name, brand, collector number and model.
 */
package com.fentevik.iot_device.adapter.station;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.station.AddChartParamBean.DataBean.DeviceList.ElectricityBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CompareEleAdapter extends BaseAdapter{

	private Context mContext;
	private List<ElectricityBean> eleList;
	
	public CompareEleAdapter(Context mContext, List<ElectricityBean> eleList) {
		super();
		this.mContext = mContext;
		this.eleList = eleList;
	}

	@Override
	public int getCount() {
		return eleList.size();
	}

	@Override
	public ElectricityBean getItem(int position) {
		return eleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so ids never tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CompareEleViewHolder eleViewHolder = null;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_compare_device, null);
			eleViewHolder = new CompareEleViewHolder(convertView);
		}
		// The holder is taken from the tag on both paths. For a new row the constructor has just
		// set it; for a recycled row it is the holder made when that row was first inflated.
		eleViewHolder = (CompareEleViewHolder)convertView.getTag();
		eleViewHolder.deviceType.setText(mContext.getResources().getString(R.string.electricity_name));
		eleViewHolder.icon.setImageResource(R.mipmap.icon_ele_for_all);
		// All four text fields are set on every call, so a recycled row never shows the previous
		// entry's values.
		eleViewHolder.name.setText(eleList.get(position).p_name);
		eleViewHolder.brand.setText(eleList.get(position).brand_name);
		eleViewHolder.combox.setText(eleList.get(position).combox_sn);
		eleViewHolder.model.setText(eleList.get(position).model_name);
		
		return convertView;
	}
	
	//缓存
	public class CompareEleViewHolder{
		
		//设备类型
		@ViewInject(R.id.item_device_type)
		private TextView deviceType;
		//图标
		@ViewInject(R.id.item_icon)
		private ImageView icon;
		//名称
		@ViewInject(R.id.item_name)
		private TextView name;
		//集控器编号
		@ViewInject(R.id.item_combox)
		private TextView combox;
		//品牌
		@ViewInject(R.id.item_brand)
		private TextView brand;
		//型号
		@ViewInject(R.id.item_model)
		private TextView model;
		
		public CompareEleViewHolder(View view){
			view.setTag(this);
			ViewUtils.inject(this, view);
		}
	}
}
