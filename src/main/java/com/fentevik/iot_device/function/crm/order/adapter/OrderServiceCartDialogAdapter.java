/*
 * Shows a single-choice list of service vehicle records, one item_servicecar_select row each. The
 * selected row gets a highlighted icon, a checked mark and a different text color. Tapping a row
 * clears isSelect on every record, sets it on the tapped one, redraws, and then reports the index
 * to the listener given at construction. The selection lives in the records' isSelect flags, so
 * whoever owns the list shares it.
 */
package com.fentevik.iot_device.function.crm.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.crm.order.bean.OrderServiceCarRespBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 工单服务车单选列表适配器
 */

public class OrderServiceCartDialogAdapter extends BaseAdapter {

    private Context mContext;
    private List<OrderServiceCarRespBean.DataBean.ListBean> mList;

    /**
     * May be null; a tap then still changes the selection but reports to no one.
     */
    private OnItemViewClickListener mOnItemViewClickListener;

    public OrderServiceCartDialogAdapter(Context context, List<OrderServiceCarRespBean.DataBean.ListBean> list,
                                         OnItemViewClickListener onItemViewClickListener) {
        mContext = context;
        mList = list;
        mOnItemViewClickListener = onItemViewClickListener;
    }

    @Override
    public int getCount() {
        // mList must not be null; there is no guard here.
        return mList.size();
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

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_servicecar_select, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set all three visuals, so a recycled row never keeps another record's
        // selected look.
        if (mList.get(position).isSelect) {
            holder.iv_title.setImageResource(R.mipmap.icon_orderservicecar_select);
            holder.iv_status.setImageResource(R.mipmap.icon_select_select);
            holder.tv_content.setTextColor(mContext.getResources().getColor(R.color.login_button_color));
        } else {
            holder.iv_title.setImageResource(R.mipmap.icon_orderservicecar_default);
            holder.iv_status.setImageResource(R.mipmap.icon_default_cicle);
            holder.tv_content.setTextColor(mContext.getResources().getColor(R.color.nine_black));
        }
        holder.tv_content.setText(mList.get(position).no);

        // A new listener is attached on every bind, replacing the one from the row's earlier
        // position, so the captured position matches the record now shown.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag before setting one keeps at most one record selected;
                // tapping row 2 after row 0 leaves only row 2 true.
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).isSelect = false;
                }
                mList.get(position).isSelect = true;
                // The redraw comes before the callback, so the listener sees flags that are
                // already updated.
                notifyDataSetChanged();

                if (mOnItemViewClickListener != null) {
                    mOnItemViewClickListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {

        @ViewInject(R.id.item_ll)
        private LinearLayout ll;

        @ViewInject(R.id.item_iv_title)
        private ImageView iv_title;

        @ViewInject(R.id.item_iv_status)
        private ImageView iv_status;

        @ViewInject(R.id.item_tv_content)
        private TextView tv_content;

        public ViewHolder(View v) {
            v.setTag(this);
            ViewUtils.inject(this, v);
        }
    }

    public interface OnItemViewClickListener {
        void onItemClick(int index);
    }
}
