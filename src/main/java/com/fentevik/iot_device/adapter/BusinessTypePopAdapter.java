/*
 * Popup-list adapter for choosing one business group. Each row shows the group name and, when the
 * group's isSelect flag is true, a check icon. resetStatus keeps exactly one group marked. The
 * count and item lookups allow a null list, but getView and resetStatus read the list directly.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.BusinessBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 选择业务分组适配器
 */
public class BusinessTypePopAdapter extends BaseAdapter {
    private Context context;
    private List<BusinessBean.Business.BusinessSortBean> lists;
    /**
     * Stored from the constructor; no method shown here calls it.
     */
    private OnItemClickListener mOnItemClickListener;

    public BusinessTypePopAdapter(Context context, List<BusinessBean.Business.BusinessSortBean> lists, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.lists = lists;
        this.mOnItemClickListener = onItemClickListener;
    }

    public List<BusinessBean.Business.BusinessSortBean> getLists() {
        return lists;
    }

    /**
     * Replaces the reference and redraws, keeping whatever isSelect flags the new entries carry.
     */
    public void setLists(List<BusinessBean.Business.BusinessSortBean> lists) {

        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int i) {
        return lists == null ? null : lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Unlike the other adapters here, the id is the position itself.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_popwindow_for_business, viewGroup, false);
            new BusinessTypeHolder(view);
        }

        BusinessTypeHolder holder = (BusinessTypeHolder) view.getTag();
        // An empty name clears whatever text the recycled row last showed.
        if (!TextUtils.isEmpty(lists.get(i).name)) {
            holder.typeName.setText(lists.get(i).name);
        } else {
            holder.typeName.setText("");
        }
        if (lists.get(i).isSelect) {
            holder.selectIcon.setImageResource(R.mipmap.icon_ok);
        } else {
            // A white colour resource stands in for the image, so unselected rows show a blank
            // square where the check would be.
            holder.selectIcon.setImageResource(R.color.white);
        }

        return view;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

    }

    public class BusinessTypeHolder {
        public BusinessTypeHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }

        @ViewInject(R.id.tv_serviceType)
        private TextView typeName;
        @ViewInject(R.id.iv_type)
        private ImageView selectIcon;
        @ViewInject(R.id.rl_layout)
        RelativeLayout layout;
    }

    /**
     * Single selection: with 4 groups and position 2, flags become false, false, true, false. The
     * position must be inside the list, or get throws IndexOutOfBoundsException after every flag
     * has already been cleared.
     */
    public void resetStatus(int position) {
        for (int i = 0; i < lists.size(); i++) {
            lists.get(i).isSelect = false;
        }
        lists.get(position).isSelect = true;
        notifyDataSetChanged();
    }

}
