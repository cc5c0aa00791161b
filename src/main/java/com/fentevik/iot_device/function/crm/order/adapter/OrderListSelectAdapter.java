/*
 * Binds a list of order records to rows of the item_order_list layout for a list widget. Each row
 * shows up to ten text views, and every field that is empty is hidden with GONE instead of being
 * shown blank. Labelled fields are built by putting a string resource in front of the value. The
 * status view also takes a text color chosen from the order's status code. Callers replace the
 * data through setLists, which redraws the list, and rows are recycled through a ViewHolder kept
 * in the row view's tag.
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
import com.fentevik.iot_device.function.crm.order.bean.OrderListBean.DataBean.ListBean;
import com.fentevik.iot_device.utils.DateUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class OrderListSelectAdapter extends BaseAdapter {

    private Context                      context;
    /**
     * May be null; getCount then reports 0, so getView is never asked for a row.
     */
    private List<ListBean>               lists;

    public OrderListSelectAdapter(Context context, List<ListBean> lists) {
        this.context = context;
        this.lists = lists;

    }

    public List<ListBean> getLists() {
        return lists;
    }

    /**
     * Stores the given list as it is and redraws every visible row.
     */
    public void setLists(List<ListBean> lists) {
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
        // The row position doubles as its id, so an id does not follow a record when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its ViewHolder built, and the holder stores itself in the tag;
        // a recycled row hands back the holder that was created with it.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_order_list, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each block below sets both the text and the visibility, because a recycled row may still
        // hold the previous order's text and visibility.
        if (!TextUtils.isEmpty(lists.get(position).userName)) {
            holder.tv_title.setText(lists.get(position).userName);
            holder.tv_title.setVisibility(View.VISIBLE);
        } else {
            holder.tv_title.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(lists.get(position).statusName)) {
            holder.tv_status.setText(lists.get(position).statusName);
            holder.tv_status.setVisibility(View.VISIBLE);
        } else {
            holder.tv_status.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(lists.get(position).deviceName)) {
            // Labelled rows read as label plus value; for example, a device name "Pump A" becomes
            // the order_tv2 text followed directly by "Pump A", with no separator added here.
            holder.tv_device.setText(context.getResources().getString(R.string.order_tv2) + lists.get(position).deviceName);
            holder.tv_device.setVisibility(View.VISIBLE);
        } else {
            holder.tv_device.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(lists.get(position).addStaffName)) {
            holder.tv_zhidanren.setText(context.getResources().getString(R.string.order_tv1) + lists.get(position).addStaffName);
            holder.tv_zhidanren.setVisibility(View.VISIBLE);
        } else {
            holder.tv_zhidanren.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(lists.get(position).auditStaffName)) {
            holder.tv_audit_staff.setText(context.getResources().getString(R.string.order_tv3) + lists.get(position).auditStaffName);
            holder.tv_audit_staff.setVisibility(View.VISIBLE);
        } else {
            holder.tv_audit_staff.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(lists.get(position).builderStaffName)) {
            holder.tv_shigongren.setText(context.getResources().getString(R.string.order_tv4) + lists.get(position).builderStaffName);
            holder.tv_shigongren.setVisibility(View.VISIBLE);
        } else {
            holder.tv_shigongren.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(lists.get(position).showOrderId)) {
            holder.tv_orderNum.setText(context.getResources().getString(R.string.order_tv5) + lists.get(position).showOrderId);
            holder.tv_orderNum.setVisibility(View.VISIBLE);
        } else {
            holder.tv_orderNum.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(lists.get(position).typeName)) {
            holder.tv_orderType.setText(lists.get(position).typeName);
            holder.tv_orderType.setVisibility(View.VISIBLE);
        } else {
            holder.tv_orderType.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(lists.get(position).add_time)) {
            // add_time is passed through DateUtils.formatTimestampDate, so the raw value must be
            // in the form that helper expects.
            holder.tv_orderDate.setText(context.getResources().getString(R.string.order_tv6) + DateUtils.formatTimestampDate(lists.get(position).add_time));
            holder.tv_orderDate.setVisibility(View.VISIBLE);
        } else {
            holder.tv_orderDate.setVisibility(View.GONE);
        }

        // Only nums decides visibility; the text is gong, nums, jian, a space, order_tv8, then
        // total_price, so nums "3" gives gong + "3" + jian + " " + order_tv8 + total_price.
        if (!TextUtils.isEmpty(lists.get(position).nums)) {
            holder.tv_total.setText(context.getResources().getString(R.string.gong) + lists.get(position).nums + context.getResources().getString(R.string.jian) + " " + context.getResources()
                    .getString(R.string.order_tv8) + lists.get(position).total_price);
            holder.tv_total.setVisibility(View.VISIBLE);
        } else {
            holder.tv_total.setVisibility(View.GONE);
        }

        // Only the text color depends on the status code; the text comes from statusName. Codes
        // "3" and "4" share a color. Codes "0" and "6", any other code, or an empty status keep
        // the layout's default color.
        holder.tv_status.setTextColor(holder.defaultStatusColors);
        // The default color is restored first because the holder may come from a row whose status
        // set a color; without that step, a code with no color of its own would show the previous
        // row's color.
        if (!TextUtils.isEmpty(lists.get(position).status)) {
            switch (lists.get(position).status) {
                case "0":
                    break;
                case "1"://草稿
                    holder.tv_status.setTextColor(context.getResources().getColor(R.color.order_draft_color));
                    break;
                case "2"://待审核
                    holder.tv_status.setTextColor(context.getResources().getColor(R.color.order_approval_color));
                    break;
                case "3":
                    holder.tv_status.setTextColor(context.getResources().getColor(R.color.order_approval_over_color));
                    break;
                case "4":
                    holder.tv_status.setTextColor(context.getResources().getColor(R.color.order_approval_over_color));
                    break;
                case "5"://已派工
                    holder.tv_status.setTextColor(context.getResources().getColor(R.color.order_dispatched_workers_color));
                    break;
                case "6":
                    break;
                case "7"://已接单
                    holder.tv_status.setTextColor(context.getResources().getColor(R.color.order_receive_color));
                    break;
                case "8"://进行中
                    holder.tv_status.setTextColor(context.getResources().getColor(R.color.order_started_color));
                    break;
                case "9"://已完成
                    holder.tv_status.setTextColor(context.getResources().getColor(R.color.order_finished_color));
            }
        }
        return convertView;
    }

    /**
     * xUtils ViewUtils.inject fills these fields from the ViewInject ids, so each id must exist in
     * item_order_list.
     */
    public class ViewHolder {


        @ViewInject(R.id.tv_audit_staff)
        private TextView tv_audit_staff;

        @ViewInject(R.id.tv_device)
        private TextView tv_device;

        @ViewInject(R.id.tv_orderDate)
        private TextView tv_orderDate;

        @ViewInject(R.id.tv_orderNum)
        private TextView tv_orderNum;

        @ViewInject(R.id.tv_orderType)
        private TextView tv_orderType;

        @ViewInject(R.id.tv_shigongren)
        private TextView tv_shigongren;

        @ViewInject(R.id.tv_status)
        private TextView tv_status;

        @ViewInject(R.id.tv_title)
        private TextView tv_title;

        @ViewInject(R.id.tv_total)
        private TextView tv_total;

        @ViewInject(R.id.tv_zhidanren)
        private TextView tv_zhidanren;

        /**
         * The status view's original text colors, read once when the holder is built and before
         * any status color is applied.
         */
        private ColorStateList defaultStatusColors;

        public ViewHolder(View view) {
            // The tag is set so getView can fetch this holder from a recycled row; the color
            // capture must come after injection, since tv_status is only filled by it.
            view.setTag(this);
            ViewUtils.inject(this, view);
            defaultStatusColors = tv_status.getTextColors();
        }
    }

}
