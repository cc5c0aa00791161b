/*
 * Shows the processing history of an order as a list, one row per flow step with its status, time,
 * log text, operator and pictures. The constructor copies the steps out of the response and turns
 * each picture path into a full URL with the response's base picture URL, so getView only binds
 * ready data. Rows reuse views through a holder kept in the view's tag, and the picture grid of
 * each row reports to the delegate passed in.
 */
package com.fentevik.iot_device.function.crm.order.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.crm.order.bean.OrderFlowRespBean;
import com.fentevik.iot_device.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderFlowAdapter extends BaseAdapter {
    public interface OnItemClickListener {
        void onItemClick(int position, int version);
    }
    private List<OrderFlowRespBean.DataBean.ListBean> list;
    private OrderFlowRespBean mOrderFlowRespBean;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Stays null when the response or its data is null.
     */
    private String basePicUrl;
    private BGANinePhotoLayout.Delegate mDelegate;

    public OrderFlowAdapter(Context context, OrderFlowRespBean orderFlowRespBean,
                            BGANinePhotoLayout.Delegate delegate) {
        this.mOrderFlowRespBean = orderFlowRespBean;
        if (mOrderFlowRespBean != null && mOrderFlowRespBean.data != null) {
            basePicUrl = mOrderFlowRespBean.data.basePicUrl;
        }
        list = new ArrayList<>();
        // With no response, no data or no list, the adapter still works and shows zero rows.
        if (mOrderFlowRespBean != null && mOrderFlowRespBean.data != null
                && mOrderFlowRespBean.data.list != null) {
            // prefix each picture path with the base picture URL
            for (OrderFlowRespBean.DataBean.ListBean bean : mOrderFlowRespBean.data.list) {
                ArrayList<String> list1 = new ArrayList<>();
                for (int i = 0; i < bean.pic.size(); i++) {
                    // Plain concatenation: a base of "B/" and a path of "p1.jpg" give "B/p1.jpg",
                    // so any separator must already be in one of the two parts.
                    list1.add(basePicUrl + bean.pic.get(i));
                }
                // pic is replaced on the response's own bean, so the caller's response also holds
                // the full URLs afterwards.
                bean.pic = list1;
                list.add(bean);
            }
        }
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mDelegate = delegate;
    }

    public List<OrderFlowRespBean.DataBean.ListBean> getListDatas() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.item_order_flow, null);
        ViewHolder mHolder = getViewHolder(convertView);
        OrderFlowRespBean.DataBean.ListBean mListBean = list.get(position);

        // Status and operator are cleared when empty. Log content is hidden
        // instead.
        if (!TextUtils.isEmpty(mListBean.actName)) {
            mHolder.tv_status.setText(mListBean.actName);
        } else {
            mHolder.tv_status.setText("");
        }

        // actTime is turned into a string before DateUtils formats it.
        mHolder.tv_time.setText(DateUtils.formatTimestampFull(mListBean.actTime + ""));

        if (!TextUtils.isEmpty(mListBean.logContent)) {
            mHolder.tv_content.setText(mListBean.logContent);
            mHolder.tv_content.setVisibility(View.VISIBLE);
        } else {
            mHolder.tv_content.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mListBean.opName)) {
            mHolder.tv_opName.setText(mListBean.opName);
        } else {
            mHolder.tv_opName.setText("");
        }

        // The first step gets the blue point and every other step the gray one; both branches set
        // a background because a recycled view may carry either.
        if (position==0){
            mHolder.iv_point.setBackgroundResource(R.drawable.bg_blue_point);
        }else {
            mHolder.iv_point.setBackgroundResource(R.drawable.bg_gray_point);
        }
        // The delegate and picture data are set on every bind so a recycled grid shows this row's
        // URLs and reports to this adapter's delegate.
        mHolder.snpl_moment_item_photos.setDelegate(mDelegate);
        mHolder.snpl_moment_item_photos.setData(mListBean.pic);

        return convertView;
    }

    private ViewHolder getViewHolder(View mConvertView) {
        ViewHolder holder = (ViewHolder) mConvertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(mConvertView);
            mConvertView.setTag(holder);
        }
        return holder;
    }

    private class ViewHolder {
        private ImageView iv_point;
        private TextView tv_status;
        private TextView tv_time;
        private TextView tv_content;
        private TextView tv_opName;
        private BGANinePhotoLayout snpl_moment_item_photos;

        ViewHolder(View mConvertView) {
            iv_point = mConvertView.findViewById(R.id.iv_point);
            tv_status = mConvertView.findViewById(R.id.tv_status);
            tv_time = mConvertView.findViewById(R.id.tv_time);
            tv_content = mConvertView.findViewById(R.id.tv_content);
            tv_opName = mConvertView.findViewById(R.id.tv_opName);
            snpl_moment_item_photos = mConvertView.findViewById(R.id.snpl_moment_item_photos);
        }
    }
}
