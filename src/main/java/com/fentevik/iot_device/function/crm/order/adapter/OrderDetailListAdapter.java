/*
 * Feeds a RecyclerView with the goods of an order detail, where each entry's type field picks one
 * of three row layouts: a title row, a goods row or a separator line. getItemViewType maps the
 * type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills
 * title and goods rows from the same list entry while separator rows get no data. The one list is
 * read by every callback, so replacing or extending it goes through setLists or addAll, which both
 * end in a full refresh. Each holder tags itself on its view and has its fields filled by xUtils
 * view injection.
 */
package com.fentevik.iot_device.function.crm.order.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.crm.order.bean.OrderDetailBean;
import com.fentevik.iot_device.utils.StringRes;
import com.fentevik.iot_device.utils.image.ImageLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Entries of all three row kinds live in this one list, and an index into it is the adapter
     * position.
     */
    private List<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> lists;

    public OrderDetailListAdapter(Context context, List<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> lists) {
        this.context = context;
        this.lists = lists;
    }

    public List<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> getLists() {
        return lists;
    }

    /**
     * The caller's list object itself is kept, so later changes the caller makes to it appear on
     * the next refresh.
     */
    public void setLists(List<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> lists) {
        this.lists = lists;
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the current list, creating it when null and clearing it first when isClear is
     * true: with 5 rows and 3 new ones, false gives 8 rows and true gives 3. The lists argument
     * must not be null, since its elements are read by addAll.
     */
    public void addAll(boolean isClear, List<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> lists) {
        if (this.lists == null) {
            this.lists = new ArrayList<>();
        }
        if (isClear) {
            this.lists.clear();
        }
        // This changes the list object that was handed to the constructor or to setLists, not a
        // copy.
        this.lists.addAll(lists);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // type 0 gives a title row, 1 a goods row, and any other value, such as 2 or -1, falls
        // through to a separator line.
        if (lists.get(position).type == 0) {
            return 0;
        } else if (lists.get(position).type == 1) {
            return 1;
        }
        return 2;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        // viewType only ever comes from getItemViewType, so one of the three cases always matches
        // and the holder is not left null.
        switch (viewType) {
            case 0:
                View headerview = LayoutInflater.from(context).inflate(R.layout.item_add_order_title, parent, false);
                holder = new TitleViewHolder(headerview);
                break;
            case 1:
                View contentView = LayoutInflater.from(context).inflate(R.layout.item_order_detail, parent, false);
                holder = new ContentViewHolder(contentView);
                break;
            case 2:
                View lineView = LayoutInflater.from(context).inflate(R.layout.item_line, parent, false);
                holder = new LineViewHolder(lineView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // There is no case 2 because separator rows carry no data to bind.
        switch (getItemViewType(position)) {
            case 0:
                TitleViewHolder viewHolder = (TitleViewHolder) holder;
                // Holders are recycled. An empty field clears whatever text the previous row bound
                // there.
                if (!TextUtils.isEmpty(lists.get(position).title)) {
                    viewHolder.tv_type.setText(lists.get(position).title);
                } else {
                    viewHolder.tv_type.setText("");
                }
                break;

            case 1:
                ContentViewHolder holder1 = (ContentViewHolder) holder;
                ImageLoader.loadRounded(context, lists.get(position).pic, holder1.iv_pic,
                        R.drawable.bg_blue_light, 10);
                // Product name, brand and model follow the same rule as the title row: empty
                // values clear the recycled text.
                if (!TextUtils.isEmpty(lists.get(position).product_name)) {
                    holder1.tv_title.setText(lists.get(position).product_name);
                } else {
                    holder1.tv_title.setText("");
                }
                if (!TextUtils.isEmpty(lists.get(position).brand)) {
                    holder1.tv_subTitle.setText(lists.get(position).brand);
                } else {
                    holder1.tv_subTitle.setText("");
                }
                if (!TextUtils.isEmpty(lists.get(position).model)) {
                    holder1.tv_model.setText(lists.get(position).model);
                } else {
                    holder1.tv_model.setText("");
                }
                // setFlags replaces all paint flags rather than adding one, so anti-aliasing is
                // passed along with strike-through to keep text smoothing on.
                holder1.tv_oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                // order_price is parsed with Double.valueOf before formatting through label_price,
                // for example "12.5" becomes 12.5; text that is not a number makes it throw.
                if (!TextUtils.isEmpty(lists.get(position).order_price)) {
                    holder1.tv_oldPrice.setText(StringRes.getFormattedString(R.string.label_price, Double.valueOf(lists.get(position).order_price)));
                }

                // The current price line is formatted from the same order_price field as the
                // struck-through line above.
                if (!TextUtils.isEmpty(lists.get(position).order_price)) {
                    holder1.tv_nowPrice.setText(StringRes.getFormattedString(R.string.label_price, Double.valueOf(lists.get(position).order_price)));
                }

                holder1.tv_pn.setText(lists.get(position).pn);
                // The quantity gets an x prefix, so nums 3 is shown as "x3".
                holder1.tv_num.setText("x" + lists.get(position).nums);
                break;
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_type)
        private TextView tv_type;
        @ViewInject(R.id.tv_edit)
        private TextView tv_edit;
        @ViewInject(R.id.tv_cancel)
        private TextView tv_cancel;

        public TitleViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(this);
            ViewUtils.inject(this, itemView);
        }
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.iv_pic)
        private ImageView iv_pic;
        @ViewInject(R.id.tv_title)
        private TextView tv_title;
        @ViewInject(R.id.tv_subTitle)
        private TextView tv_subTitle;
        @ViewInject(R.id.tv_model)
        private TextView tv_model;
        @ViewInject(R.id.tv_oldPrice)
        private TextView tv_oldPrice;
        @ViewInject(R.id.tv_nowPrice)
        private TextView tv_nowPrice;
        @ViewInject(R.id.tv_pn)
        private TextView tv_pn;
        @ViewInject(R.id.tv_num)
        private TextView tv_num;
        @ViewInject(R.id.tv_down)
        private TextView tv_down;
        @ViewInject(R.id.tv_up)
        private TextView tv_up;
        @ViewInject(R.id.tv_delete)
        private TextView tv_delete;
        @ViewInject(R.id.ll_edit)
        private LinearLayout ll_edit;
        @ViewInject(R.id.et_price)
        private EditText et_price;
        @ViewInject(R.id.et_num)
        private EditText et_num;

        public ContentViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(this);
            ViewUtils.inject(this, itemView);
        }
    }

    public class LineViewHolder extends RecyclerView.ViewHolder {

        public LineViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(this);
            ViewUtils.inject(this, itemView);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return lists == null ? 0 : lists.size();
    }

    private void setEditData(boolean showEdit, int position) {
        if (lists == null || lists.size() == 0) {
            return;
        }
        for (int i = 0; i < lists.size(); i++) {

        }
        notifyDataSetChanged();
    }

}
