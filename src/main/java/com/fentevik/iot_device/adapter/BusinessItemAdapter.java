/*
 * Adapter that binds business records into list rows. Each row shows the name, company, follower,
 * estimated deal money and deal time, plus two images. The main picture goes through the project
 * ImageLoader with a blue placeholder, and the status icon goes through Glide. update swaps the
 * whole backing list and redraws.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.BusinessBean;
import com.fentevik.iot_device.utils.image.ImageLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class BusinessItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<BusinessBean.Business.BusinessList> mList;
    /**
     * Set only in getView, when a row is first inflated, and reused for every later bind.
     */
    private RequestManager glide;

    public BusinessItemAdapter(Context mContext, List<BusinessBean.Business.BusinessList> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * The new list replaces the old reference outright; nothing is copied or merged.
     */
    public void update(List<BusinessBean.Business.BusinessList> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (null == view) {
            // Assigned before any row is bound, because the adapter's first getView call always
            // gets a null view.
            glide = Glide.with(mContext);
            view = View.inflate(mContext, R.layout.item_business, null);
            new BusinessItemHolder(view);
        }

        BusinessItemHolder holder = (BusinessItemHolder) view.getTag();

        holder.nameView.setText(mList.get(i).name);
        holder.companyView.setText(mList.get(i).companyName);
        holder.followView.setText(mContext.getResources().getString(R.string.follower_xml) + mList.get(i).followName);
        // The yuan sign is joined to estDealMoney as a string, so a value of 1200 shows as ¥1200.
        holder.dealMoneyView.setText("¥" + mList.get(i).estDealMoney);
        holder.dealTimeView.setText(mContext.getResources().getString(R.string.deal_money_xml) + mList.get(i).estDealTime);
        ImageLoader.loadBgaPlaceholder(mContext, mList.get(i).pic, holder.image, R.drawable.bg_blue_light);
        // statusIcon is passed to Glide as is, so it may be whatever model Glide accepts, such as
        // a URL string.
        glide.load(mList.get(i).statusIcon)
                .into(holder.statusIcon);
        return view;
    }

    public class BusinessItemHolder {

        public BusinessItemHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }

        @ViewInject(R.id.business_item_iv)
        private ImageView image;
        @ViewInject(R.id.business_name)
        private TextView nameView;
        @ViewInject(R.id.business_company)
        private TextView companyView;
        @ViewInject(R.id.business_follow)
        private TextView followView;
        @ViewInject(R.id.business_dealtime)
        private TextView dealTimeView;
        @ViewInject(R.id.business_dealmoney)
        private TextView dealMoneyView;
        @ViewInject(R.id.business_status)
        private ImageView statusIcon;
    }
}
