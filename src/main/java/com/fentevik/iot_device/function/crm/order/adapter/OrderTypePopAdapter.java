/*
 * Feeds a pop-up list of order types, one item_popwindow row per record, showing its title and,
 * for the selected record, a check icon. Selection is held in each record's isSelect flag.
 * resetStatus moves that flag to a single index and redraws. The list can be replaced with
 * setLists, and a null list shows no rows.
 */
package com.fentevik.iot_device.function.crm.order.adapter;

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
import com.fentevik.iot_device.function.crm.order.bean.OrderTypeSmallBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class OrderTypePopAdapter extends BaseAdapter {

    private Context                 context;
    private List<OrderTypeSmallBean> lists;
    private OnItemClickListener      mOnItemClickListener;

    public OrderTypePopAdapter(Context context, List<OrderTypeSmallBean> lists, OnItemClickListener mOnItemClickListener) {
        this.context = context;
        this.lists = lists;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public List<OrderTypeSmallBean> getLists() {
        return lists;
    }

    public void setLists(List<OrderTypeSmallBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists == null ? null : lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false keeps the layout's own layout
            // params without adding the row to the parent here.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_popwindow, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty title clears the text view.
        if (!TextUtils.isEmpty(lists.get(position).title)) {
            holder.tv_type.setText(lists.get(position).title);
        } else {
            holder.tv_type.setText("");
        }

        // The unselected branch draws the white color resource in the image view, which blanks any
        // check left over from a recycled row.
        if (lists.get(position).isSelect) {
            holder.iv_type.setImageResource(R.mipmap.icon_ok);
        } else {
            holder.iv_type.setImageResource(R.color.white);
        }

        return convertView;
    }

    /**
     * index must be within the list or get throws; with a valid index exactly that record ends up
     * selected, so resetStatus(1) on three records yields false, true, false.
     */
    public void resetStatus(int index) {
        for (int i = 0; i < lists.size(); i++) {
            lists.get(i).isSelect = false;
        }
        lists.get(index).isSelect = true;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        @ViewInject(R.id.iv_type)
        private ImageView  iv_type;
        @ViewInject(R.id.rl_layout)
        RelativeLayout rl_layout;
        @ViewInject(R.id.tv_serviceType)
        private TextView   tv_type;

        /**
         * The holder is stored in the tag, then the annotated views are injected from the inflated
         * row.
         */
        public ViewHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}
