/*
 * Lists managed users with name, level and a coloured login status. A row can also show a sub-tip,
 * and a help icon appears for users with a description. A row view is reused through a ViewHolder
 * kept in its tag. The tips area gets a click listener only for users with a description, and a
 * click reports the row position to the listener set with setOnItemTipsClickListener.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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

    private List<UserListBean.UserList.UserListDetail> mList;
    private Context mContext;
    private onItemTipsListener onItemTipsListener;

    public UserManageItemAdapter(Context context, List<UserListBean.UserList.UserListDetail> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }


    public void update(List<UserListBean.UserList.UserListDetail> datas) {
        this.mList = datas;
        notifyDataSetChanged();
    }

    @Override
    public UserListBean.UserList.UserListDetail getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserManageItemAdapter.ViewHolder viewHolder = null;
        View view = convertView;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_user_manager_list, null);
            viewHolder = new UserManageItemAdapter.ViewHolder(view);
        }
        viewHolder = (UserManageItemAdapter.ViewHolder) view.getTag();
        final UserListBean.UserList.UserListDetail detailBean = mList.get(position);
        viewHolder.company.setText(mList.get(position).username);
        viewHolder.level.setText(mList.get(position).userValue);
        viewHolder.loginStatus.setText(mList.get(position).statusTip);
        // color must be a string Color.parseColor accepts, such as "#RRGGBB"; otherwise it throws
        // while binding the row.
        viewHolder.loginStatus.setTextColor(Color.parseColor(mList.get(position).color));
        if (!TextUtils.isEmpty(mList.get(position).description)) {
            viewHolder.helpIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.helpIcon.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(mList.get(position).subTip)){
            viewHolder.subTips.setVisibility(View.GONE);
        } else {
            viewHolder.subTips.setText(mList.get(position).subTip);
            viewHolder.subTips.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(detailBean.description)) {

            // The listener captures this position. Rebinding a recycled row replaces it, so the
            // reported position matches the row on screen.
            viewHolder.tipsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemTipsListener != null) {
                        onItemTipsListener.onItemTips(position);
                    }
                }
            });
            viewHolder.tipsLayout.setTag(detailBean);
        }
        // The tips layout's tag tracks the row's state. The first bind of a fresh row stores the
        // item. After that, an item with a description stores the item again. An item without one
        // stores the position and has its listener and clickability removed, so a recycled row
        // can't fire the previous item's tip. For example, a reused row moving from a described
        // item to an undescribed one takes the else branch below.
        if (viewHolder.tipsLayout.getTag() == null) {
            viewHolder.tipsLayout.setTag(detailBean);
        } else {
            if (viewHolder.tipsLayout.getTag() != null && !TextUtils.isEmpty(detailBean.description)) {
                viewHolder.tipsLayout.setTag(detailBean);
            } else {
                viewHolder.tipsLayout.setTag(position);
                // As on a freshly inflated row, an item without a description has no tips listener.
                viewHolder.tipsLayout.setOnClickListener(null);
                viewHolder.tipsLayout.setClickable(false);
            }
        }
        return view;
    }

    /**
     * Passing null clears the listener, and clicks then do nothing because onClick checks for
     * null.
     */
    public void setOnItemTipsClickListener(onItemTipsListener onItemTipsListener) {
        this.onItemTipsListener = onItemTipsListener;
    }


    public class ViewHolder {

        @ViewInject(R.id.item_user_company)
        private TextView company;

        @ViewInject(R.id.item_user_level)
        private TextView level;
        @ViewInject(R.id.item_user_login_status)
        private TextView loginStatus;

        @ViewInject(R.id.customer_iv_help)
        private ImageView helpIcon;


        @ViewInject(R.id.customer_tips_ll)
        private RelativeLayout tipsLayout;
        @ViewInject(R.id.customer_subtips)
        private TextView subTips;

        public ViewHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }

    public interface onItemTipsListener {
        /**
         * Receives the row position, which can be passed to getItem to get the user.
         */
        void onItemTips(int postion);
    }


}
