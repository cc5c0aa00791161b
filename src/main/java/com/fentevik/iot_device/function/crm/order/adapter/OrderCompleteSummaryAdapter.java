/*
 * ListView adapter for an order's completion log, one row per entry with title, log text, time and
 * a nine-photo grid. The constructor copies the entries from the response bean into its own list.
 * On the way, it rewrites each entry's picture list so every path is prefixed by the response's
 * basePicUrl. getView then binds a row, reusing the holder stored as the row's tag, and gives
 * every grid the same photo delegate supplied by the caller.
 */
package com.fentevik.iot_device.function.crm.order.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.crm.order.bean.OrderSummaryRespBean;
import com.fentevik.iot_device.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderCompleteSummaryAdapter extends BaseAdapter {

    private BGANinePhotoLayout.Delegate mDelegate;




    private LayoutInflater mInflater;
    private List<OrderSummaryRespBean.DataBean.ListBean> list;
    private String basePicUrl;
    private Context context;
private  OrderSummaryRespBean mOrderSummaryRespBean;
    public OrderCompleteSummaryAdapter(Context context,OrderSummaryRespBean mOrderSummaryRespBean , BGANinePhotoLayout.Delegate mDelegate) {
        this.mOrderSummaryRespBean =mOrderSummaryRespBean;
        // A null bean or null data leaves basePicUrl null and the list empty.
        basePicUrl=mOrderSummaryRespBean!=null&&mOrderSummaryRespBean.data!=null?this.mOrderSummaryRespBean.data.basePicUrl:null;
        list=new ArrayList<>();
        if (mOrderSummaryRespBean!=null&&mOrderSummaryRespBean.data!=null&&mOrderSummaryRespBean.data.list!=null){

            // Each entry object is shared with the bean and its pic field is replaced, so the bean
            // itself afterwards holds the full paths; every entry's pic must be non-null. Example:
            // basePicUrl B and pic entry "p1.jpg" become B followed by "p1.jpg".
            for (OrderSummaryRespBean.DataBean.ListBean listBean:mOrderSummaryRespBean.data.list){
                ArrayList<String> tempPics=new ArrayList<>();
                for (int i=0;i<listBean.pic.size();i++){
                    tempPics.add(basePicUrl+listBean.pic.get(i));
                }
                listBean.pic=tempPics;
                list.add(listBean);
            }

        }
        mInflater = LayoutInflater.from(context);
        this.context = context;

        this.mDelegate = mDelegate;



    }
    public List<OrderSummaryRespBean.DataBean.ListBean> getListDatas(){
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the row gets ListView's default layout params rather
            // than those of the item layout's root.
            convertView = mInflater.inflate(R.layout.item_order_complete_summary, null);
        }
        ViewHolder holder = getViewHolder(convertView);
        OrderSummaryRespBean.DataBean.ListBean listBean = list.get(position);
        // The content text is first set to actName, then overwritten by logContent when present,
        // or hidden when logContent is empty.
        if (!TextUtils.isEmpty(listBean.actName))
        holder.tv_content.setText(listBean.actName);
        // actTime is turned into a string before formatting.
        holder.tv_time.setText(DateUtils.formatTimestampFull(listBean.actTime+""));
        if (!TextUtils.isEmpty(listBean.actName))
        {
            holder.tv_title.setText(listBean.actName);
            holder.tv_title.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the title's space in the row, whereas an empty log hides the content
            // with GONE and collapses it.
            holder.tv_title.setVisibility(View.INVISIBLE);

        }
        if (!TextUtils.isEmpty(listBean.logContent))
        {holder.tv_content.setText(listBean.logContent);
            holder.tv_content.setVisibility(View.VISIBLE);

        } else {
            holder.tv_content.setVisibility(View.GONE);

        }

        // Set on every bind because a recycled row may have been used for any position.
        holder.snpl_moment_item_photos.setDelegate(mDelegate);

        holder.snpl_moment_item_photos.setData(listBean.pic);


        return convertView;
    }

    private ViewHolder getViewHolder(View convertView) {
        // The tag caches the holder, so the findViewById lookups run once per inflated row.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    private class ViewHolder {
        private TextView tv_title;
        private TextView tv_content;
        private TextView tv_time;
        private BGANinePhotoLayout  snpl_moment_item_photos;

        ViewHolder(View convertView) {
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            snpl_moment_item_photos =(BGANinePhotoLayout)convertView.findViewById(R.id.snpl_moment_item_photos);


        }
    }

    //条目点击回调接口
    public interface OnItemClickListener {
        void onItemClick(int view, int position);
    }

}
