/*
 * Adapter for the employee list. Each row shows the name, job and a status tip, plus a check icon
 * when isSelect is true. The status text is tinted from the entry's colour string when one is
 * given, and otherwise reset to the colours the layout first had. The holder saves those colours
 * when a row is first created.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.EmployeeListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class EmployeeAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean> mList;

    public EmployeeAdapter(Context context, ArrayList<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (null == view) {
            view = View.inflate(mContext, R.layout.listview_item, null);
            new EmployeeHolder(view);
        }

        // The holder comes from the tag its constructor set on the newly inflated view.
        EmployeeHolder holder = (EmployeeHolder) view.getTag();
        holder.nameView.setText(mList.get(i).name);
        holder.jobView.setText(mList.get(i).job);
        holder.statusView.setText(mList.get(i).statusTip);
        // Unselected rows hide the icon without changing its image, so on a recycled row only
        // visibility changes.
        if (mList.get(i).isSelect == true) {
            holder.selectIcon.setImageResource(R.mipmap.icon_select_select);
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }
        // color must be a string Color.parseColor accepts, such as "#FF0000"; anything else throws
        // IllegalArgumentException. With no colour, the status uses the layout's default text
        // colour.
        if (!TextUtils.isEmpty(mList.get(i).color)) {
            holder.statusView.setTextColor(Color.parseColor(mList.get(i).color));
        } else {
            holder.statusView.setTextColor(holder.defaultStatusColors);
        }

        return view;
    }

    public class EmployeeHolder {

        public EmployeeHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
            // The colours are captured right after injection, before getView recolours anything,
            // so they are the layout's own. Rows without a colour reset to this value and so never
            // keep a previous row's parsed colour.
            defaultStatusColors = statusView.getTextColors();
        }

        private ColorStateList defaultStatusColors;

        @ViewInject(R.id.content)
        private TextView nameView;
        @ViewInject(R.id.contacts_job)
        private TextView jobView;
        @ViewInject(R.id.status)
        private TextView statusView;
        @ViewInject(R.id.iv_select)
        private ImageView selectIcon;
    }
}
