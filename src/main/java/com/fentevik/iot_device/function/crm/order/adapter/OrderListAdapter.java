/*
 * Binds the order list: each row shows one order's user name, status, device, creator, auditor,
 * builder staff, order number, type, date and total. getView reuses rows through a ViewHolder
 * tagged on the view, and each field is shown with its label only when its value is non-empty and
 * hidden otherwise, so a recycled row does not keep another order's field. The status text color
 * is chosen from the status code, falling back to the color the layout gave the status view. The
 * list is read directly on every call; setLists swaps it and refreshes.
 */
package com.fentevik.iot_device.function.crm.order.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.crm.order.bean.OrderListBean;
import com.fentevik.iot_device.utils.DateUtils;
import com.fentevik.iot_device.utils.StringRes;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null, in which case the count is 0 and getItem returns null.
     */
    private List<OrderListBean.DataBean.ListBean> lists;

    public OrderListAdapter(Context context, List<OrderListBean.DataBean.ListBean> lists) {
        this.context = context;
        this.lists = lists;
    }

    public List<OrderListBean.DataBean.ListBean> getLists() {
        return lists;
    }

    public void setLists(List<OrderListBean.DataBean.ListBean> lists) {
        this.lists = lists;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list gives null, but a position past the end still throws from get.
        return lists == null ? null : lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Constructing the holder also tags it on the view, so the getTag below finds a holder for
        // fresh and recycled views alike.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_order_list, null);
            viewHolder = new ViewHolder(convertView);
        }
        viewHolder = (ViewHolder) convertView.getTag();
        if (!TextUtils.isEmpty(lists.get(position).userName)) {
            viewHolder.tv_title.setText(lists.get(position).userName);
            viewHolder.tv_title.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_title.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(lists.get(position).statusName)) {
            viewHolder.tv_status.setText(lists.get(position).statusName);
            viewHolder.tv_status.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_status.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(lists.get(position).deviceName)) {
            // The label string from resources is joined to the value with no separator, so any
            // spacing must be part of order_tv2 itself.
            viewHolder.tv_device.setText(context.getResources().getString(R.string.order_tv2) + lists.get(position).deviceName);
            viewHolder.tv_device.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_device.setVisibility(View.GONE);
        }

        // 制单人
        if (!TextUtils.isEmpty(lists.get(position).addStaffName)) {
            viewHolder.tv_zhidanren.setText(context.getResources().getString(R.string.order_tv1) + lists.get(position).addStaffName);
            viewHolder.tv_zhidanren.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_zhidanren.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(lists.get(position).auditStaffName)) {
            viewHolder.tv_audit_staff.setText(context.getResources().getString(R.string.order_tv3) + lists.get(position).auditStaffName);
            viewHolder.tv_audit_staff.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_audit_staff.setVisibility(View.GONE);
        }

        // 施工单成员
        if (!TextUtils.isEmpty(lists.get(position).builderStaffName)) {
            viewHolder.tv_shigongren.setText(context.getResources().getString(R.string.order_tv4) + lists.get(position).builderStaffName);
            viewHolder.tv_shigongren.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_shigongren.setVisibility(View.GONE);
        }

        // 订单号
        if (!TextUtils.isEmpty(lists.get(position).showOrderId)) {
            viewHolder.tv_orderNum.setText(context.getResources().getString(R.string.order_tv5) + lists.get(position).showOrderId);
            viewHolder.tv_orderNum.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_orderNum.setVisibility(View.GONE);
        }

        // 订单类型
        if (!TextUtils.isEmpty(lists.get(position).typeName)) {
            viewHolder.tv_orderType.setText(lists.get(position).typeName);
            viewHolder.tv_orderType.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_orderType.setVisibility(View.GONE);
        }

        // 日期
        if (!TextUtils.isEmpty(lists.get(position).add_time)) {
            // add_time is passed as a timestamp string and formatted as a date by DateUtils.
            viewHolder.tv_orderDate.setText(context.getResources().getString(R.string.order_tv6) + DateUtils.formatTimestampDate(lists.get(position).add_time));
            viewHolder.tv_orderDate.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_orderDate.setVisibility(View.GONE);
        }

        // 合计
        if (!TextUtils.isEmpty(lists.get(position).nums)) {
            viewHolder.tv_total.setText(context.getResources().getString(R.string.gong) + " "
                    + lists.get(position).nums + " " + context.getResources().getString(R.string.jian) + " "
                    + context.getResources().getString(R.string.order_tv7)
                    + StringRes.getFormattedString(R.string.label_price, Double.valueOf(lists.get(position).total_price)));
            viewHolder.tv_total.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_total.setVisibility(View.GONE);
        }
        // Statuses "3" and "4" share a color, as do "9" and "10". "0", "6", any unlisted code and
        // an empty status keep the layout's default status color.
        viewHolder.tv_status.setTextColor(viewHolder.defaultStatusColors);
        // The reset just above lets codes without a case fall back to the default even when the
        // view was recycled from a colored row.
        if (!TextUtils.isEmpty(lists.get(position).status)) {
            // Codes are compared as exact strings, so "03" or " 3" match no case and keep the
            // default color.
            switch (lists.get(position).status) {
                case "0":
                    break;
                case "1":
                    //草稿
                    viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.order_draft_color));
                    break;
                case "2":
                    viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.order_approval_color));
                    break;
                case "3":
                    viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.order_approval_over_color));
                    break;
                case "4":
                    viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.order_approval_over_color));
                    break;
                case "5":
                    viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.order_dispatched_workers_color));
                    break;
                case "6":
                    break;
                case "7":
                    //接单
                    viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.order_receive_color));
                    break;
                case "8":
                    // 已开始
                    viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.order_started_color));
                    break;
                case "9":
                    // 已完成
                    viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.order_finished_color));
                    break;
                case "10":
                    viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.order_finished_color));
                    break;
            }
        }
        return convertView;
    }


    public class ViewHolder {
        @ViewInject(R.id.tv_status)
        private TextView tv_status;
        @ViewInject(R.id.tv_title)
        private TextView tv_title;
        @ViewInject(R.id.tv_device)
        private TextView tv_device;
        @ViewInject(R.id.tv_zhidanren)
        private TextView tv_zhidanren;
        @ViewInject(R.id.tv_shigongren)
        private TextView tv_shigongren;
        @ViewInject(R.id.tv_orderNum)
        private TextView tv_orderNum;
        @ViewInject(R.id.tv_orderType)
        private TextView tv_orderType;
        @ViewInject(R.id.tv_orderDate)
        private TextView tv_orderDate;
        @ViewInject(R.id.tv_total)
        private TextView tv_total;
        @ViewInject(R.id.tv_audit_staff)
        private TextView tv_audit_staff;
        /**
         * Captured once per inflated view, before any bind changes the color, so every reset
         * returns to the layout's own status color.
         */
        private ColorStateList defaultStatusColors;

        public ViewHolder(View convertView) {
            convertView.setTag(this);
            ViewUtils.inject(this, convertView);
            // Read right after injection, while tv_status still holds the colors from the layout.
            defaultStatusColors = tv_status.getTextColors();
        }
    }
}
