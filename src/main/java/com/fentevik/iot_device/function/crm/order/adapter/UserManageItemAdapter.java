/*
 * Shows user entries in rows of item_user_manager_list. Each row gets only the name and value
 * text, while the status text, help icon, arrow and sub-tip that the layout also holds are hidden.
 * The list given at construction or through update is read directly on each draw; update replaces
 * it and redraws.
 */
package com.fentevik.iot_device.function.crm.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.UserListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class UserManageItemAdapter extends BaseAdapter {

    private Context                                mContext;
    /**
     * Must be non-null; getCount and getItem read it without a check.
     */
    private List<UserListBean.UserList.UserListDetail> mList;

    public UserManageItemAdapter(Context context, List<UserListBean.UserList.UserListDetail> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }


    public void update(List<UserListBean.UserList.UserListDetail> lists) {
        mList = lists;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then reused through the holder stored in the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_user_manager_list, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.company.setText(mList.get(position).username);
        holder.level.setText(mList.get(position).userValue);
        // These four views are hidden on every bind, not only on inflation, so a reused row cannot
        // show them.
        holder.status.setVisibility(View.GONE);
        holder.help.setVisibility(View.GONE);
        holder.arrow.setVisibility(View.GONE);
        holder.subTips.setVisibility(View.GONE);

        return convertView;
    }


    public class ViewHolder {

        @ViewInject(R.id.item_user_company)
        private TextView company;

        @ViewInject(R.id.item_user_level)
        private TextView level;

        @ViewInject(R.id.item_user_login_status)
        private TextView status;

        @ViewInject(R.id.customer_iv_help)
        private ImageView help;

        @ViewInject(R.id.item_user_iv1)
        private ImageView arrow;

        @ViewInject(R.id.customer_subtips)
        private TextView subTips;

        @ViewInject(R.id.customer_tips_ll)
        private RelativeLayout tips_ll;

        /**
         * setTag stores the holder, and xUtils fills the annotated fields, so recycled rows can
         * recover the holder with its views.
         */
        public ViewHolder(View v) {
            v.setTag(this);
            ViewUtils.inject(this, v);
        }
    }
}
