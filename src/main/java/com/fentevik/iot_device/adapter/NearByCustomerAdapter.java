/*
 * Binds nearby customers to a list, one row each with name, level, last visitor, last visit time
 * and distance. Any of those fields whose text is empty is hidden rather than shown blank. A row
 * view is inflated once and reused through a ViewHolder kept in its tag. setLists swaps in new
 * data and asks the list to redraw.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.NearByCustomerRespBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class NearByCustomerAdapter extends BaseAdapter {

    private Context context;
    private List<NearByCustomerRespBean.DataBean.ListBean> lists;

    public NearByCustomerAdapter(Context context, List<NearByCustomerRespBean.DataBean.ListBean> lists) {
        this.context = context;
        this.lists = lists;
    }

    public List<NearByCustomerRespBean.DataBean.ListBean> getLists() {
        return lists;
    }

    /**
     * A null list is allowed here: getCount then returns 0, so no row is requested.
     */
    public void setLists(List<NearByCustomerRespBean.DataBean.ListBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list, but an out-of-range position still throws from
        // List.get.
        return lists == null ? null : lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.item_nearbycustomer, null);
            viewHolder = new ViewHolder(view);
        }
        viewHolder = (ViewHolder) view.getTag();

        // Each field is shown only when its text is non-empty and set to GONE otherwise. Because
        // rows are reused, both branches must set visibility, or a field hidden for one item would
        // stay hidden for the next.
        if (!TextUtils.isEmpty(lists.get(position).username)){
            viewHolder.username.setText(lists.get(position).username);
            viewHolder.username.setVisibility(View.VISIBLE);
        }else {
            viewHolder.username.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(lists.get(position).userValue)){
            // The label string from resources is joined straight to the value with no separator
            // added here, e.g. the user_level label followed by userValue.
            viewHolder.level.setText(context.getResources().getString(R.string.user_level)+lists.get(position).userValue);
            viewHolder.level.setVisibility(View.VISIBLE);
        }else {
            viewHolder.level.setVisibility(View.GONE);
        }
        // visit is read without a null check, so every item needs a visit object even when its
        // visitor and actTime are empty.
        if (!TextUtils.isEmpty(lists.get(position).visit.visitor)){
            viewHolder.lastVisitor.setText(context.getResources().getString(R.string.recent_visit_xml)+lists.get(position).visit.visitor);
            viewHolder.lastVisitor.setVisibility(View.VISIBLE);
        }else {
            viewHolder.lastVisitor.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(lists.get(position).visit.actTime)){
            viewHolder.lastVisitTime.setText(context.getResources().getString(R.string.time_xml)+lists.get(position).visit.actTime);
            viewHolder.lastVisitTime.setVisibility(View.VISIBLE);
        }else {
            viewHolder.lastVisitTime.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(lists.get(position).distance)){
            viewHolder.distance.setText(lists.get(position).distance);
            viewHolder.distance.setVisibility(View.VISIBLE);
        }else {
            viewHolder.distance.setVisibility(View.GONE);
        }



        return view;
    }

    public class ViewHolder {

        @ViewInject(R.id.tv_title)
        private TextView username;
        @ViewInject(R.id.tv_level)
        private TextView level;
        @ViewInject(R.id.tv_last)
        private TextView lastVisitor;
        @ViewInject(R.id.tv_time)
        private TextView lastVisitTime;
        @ViewInject(R.id.tv_distance)
        private TextView distance;

        public ViewHolder(View view) {
            // The tag is set before injection, and getView reads this same tag to reuse the
            // holder.
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }

}
