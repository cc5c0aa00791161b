/*
 * Binds flow-meter entries to selectable list rows and lets the user toggle each row's selection
 * with a tap. getView inflates a row once and lets FlowMeterItemViewHolder attach itself as the
 * row's tag and fill its fields by xUtils injection. It then rebinds the row from the shared list
 * on every call. Selection lives in each entry's isSelected flag, so the list returned by getList
 * carries the user's choices, and OnItemSelectListener hears every toggle by position.
 */
package com.fentevik.iot_device.adapter.flow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.flowmeter.FlowListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class FlowMeterItemSelectsAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Entries are shown in list order; update swaps in a new list and redraws, and the click
     * handler writes isSelected into these same objects.
     */
    private List<FlowListBean.FlowList.FlowListDetail> mList;

    private OnItemSelectListener mOnItemSelectListener;

    public FlowMeterItemSelectsAdapter(Context context, List<FlowListBean.FlowList.FlowListDetail> list, OnItemSelectListener listener) {
        mContext = context;
        mList = list;
        mOnItemSelectListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Returns the adapter's own list reference, so callers read the isSelected flags that taps
     * have set.
     */
    public List<FlowListBean.FlowList.FlowListDetail> getList() {
        return mList;
    }

    public void update(List<FlowListBean.FlowList.FlowListDetail> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_flow_list, null);
            // The holder stores itself as the view's tag, and the getTag cast below relies on that
            // for both new and recycled rows.
            new FlowMeterItemViewHolder(view);
        }
        final FlowMeterItemViewHolder holder = (FlowMeterItemViewHolder) view.getTag();
        holder.selectIcon.setVisibility(View.VISIBLE);

        holder.sn.setText(mList.get(position).combox_sn);
        holder.name.setText(mList.get(position).p_name);
        holder.user.setText(mList.get(position).user_name);
        holder.brand.setText(mList.get(position).brand_name);
        holder.model.setText(mList.get(position).plate_sn);

        // status must be a string holding an integer, since Integer.valueOf throws
        // NumberFormatException otherwise; 1 gives the online text, colour and icon, and any other
        // number, such as 0 or 2, gives offline.
        int status = Integer.valueOf(mList.get(position).status);
        if (status == 1) {
            holder.status.setText(mContext.getResources().getString(R.string.online));
            holder.status.setTextColor(mContext.getResources().getColor(R.color.login_button_color));
            holder.icon.setImageResource(R.drawable.icon_item_air_online_new);
        } else {
            holder.status.setText(mContext.getResources().getString(R.string.home_offline));
            holder.status.setTextColor(mContext.getResources().getColor(R.color.home_status_color));
            holder.icon.setImageResource(R.drawable.home_offline_icon);
        }

        if (mList.get(position).isSelected) {
            holder.selectIcon.setImageResource(R.mipmap.icon_select_select);
        } else {
            holder.selectIcon.setImageResource(R.mipmap.icon_default_cicle);
        }
        // The listener is set again on each bind so it captures this row's current position; a
        // recycled view would otherwise act on the entry it showed before.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped on the entry and the icon is changed in place without
                // notifyDataSetChanged, then the listener gets onItemSelected or onItemDeselected
                // with the position.
                mList.get(position).isSelected = !mList.get(position).isSelected;
                if (mList.get(position).isSelected) {
                    holder.selectIcon.setImageResource(R.mipmap.icon_select_select);
                    if (mOnItemSelectListener != null) {
                        mOnItemSelectListener.onItemSelected(position);
                    }
                } else {
                    holder.selectIcon.setImageResource(R.mipmap.icon_default_cicle);
                    if (mOnItemSelectListener != null) {
                        mOnItemSelectListener.onItemDeselected(position);
                    }
                }
            }
        });
        return view;
    }

    public class FlowMeterItemViewHolder {
        @ViewInject(R.id.item_flow_icon)
        private ImageView icon;

        @ViewInject(R.id.item_flow_sn)
        private TextView sn;

        @ViewInject(R.id.item_flow_name)
        private TextView name;

        @ViewInject(R.id.item_flow_status)
        private TextView status;

        @ViewInject(R.id.item_flow_user)
        private TextView user;

        @ViewInject(R.id.item_flow_brand)
        private TextView brand;

        @ViewInject(R.id.item_flow_model)
        private TextView model;

        @ViewInject(R.id.item_flow_line)
        private View line;

        @ViewInject(R.id.iv_select)
        private ImageView selectIcon;

        @ViewInject(R.id.itemLayout)
        private LinearLayout itemLayout;

        public FlowMeterItemViewHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position);

        void onItemDeselected(int position);
    }
}
