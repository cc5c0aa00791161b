/*
 * Binds products to rows of a picker list in which every row shows a selected or unselected circle
 * driven by the item's isSelect flag. Data comes in through the constructor, setLists or addAll,
 * and getView rebinds each recycled row through the ViewHolder kept in the row's tag. Pictures
 * load only when the row's cached URL changes, and tag chips get a fixed 20 dp height.
 */
package com.fentevik.iot_device.function.crm.product.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.crm.product.bean.StoreListBean;
import com.fentevik.iot_device.utils.DensityUtils;
import com.fentevik.iot_device.utils.StringRes;
import com.fentevik.iot_device.utils.image.ImageLoader;
import com.fentevik.iot_device.view.FlowLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class AdapterProductSelectList extends BaseAdapter {
    private Context context;
    private List<StoreListBean.DataBean.ListBean> lists;
    /**
     * Indexed by chip position; since at most four chips are made, the index stays within these
     * four entries.
     */
    private int[] drawable_specials = new int[]{
            R.drawable.bg_coner_1,
            R.drawable.bg_coner_2,
            R.drawable.bg_coner_3,
            R.drawable.bg_coner_4
    };

    public AdapterProductSelectList(Context context, List<StoreListBean.DataBean.ListBean> lists) {
        this.context = context;
        // Held by reference, so the caller's list and the adapter's rows are the same object.
        this.lists = lists;
    }

    public List<StoreListBean.DataBean.ListBean> getLists() {
        return lists;
    }
    public void setLists(List<StoreListBean.DataBean.ListBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    /**
     * Creates the list lazily; clear true drops old rows before appending. list must be non-null
     * because addAll is called on it.
     */
    public void addAll(boolean clear, List<StoreListBean.DataBean.ListBean> list){
        if (lists == null) {
            lists = new ArrayList<>();
        }

        //如果可以清空，就先clear然后在添加
        if (clear) {
            lists.clear();
        }

        lists.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No list means zero rows, so getView never reads a null list.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists == null ? null : lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder constructor stores itself as the new row's tag, which the following getTag
        // relies on for new and recycled rows.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_product_select, null);
            holder = new ViewHolder(convertView);
        }

        holder = (ViewHolder) convertView.getTag();

        // Resetting to empty text keeps a recycled row from showing the previous product's name or
        // category.
        if (!TextUtils.isEmpty(lists.get(position).name)) {
            holder.tv_title.setText(lists.get(position).name);
        } else {
            holder.tv_title.setText("");
        }

        if (!TextUtils.isEmpty(lists.get(position).categoryName)) {
            holder.tv_subTitle.setText(lists.get(position).categoryName);
        } else {
            holder.tv_subTitle.setText("");
        }

        // A missing part number hides the view; a present one must re-show it in case the recycled
        // row had hidden it.
        if (!TextUtils.isEmpty(lists.get(position).pn)) {
            holder.tv_pn.setText(lists.get(position).pn);
            holder.tv_pn.setVisibility(View.VISIBLE);
        } else {
            holder.tv_pn.setVisibility(View.GONE);
        }

        // The unknown-price text is used for empty text or exactly "0"; any other value must
        // parse, or Double.valueOf throws NumberFormatException.
        if (!TextUtils.isEmpty(lists.get(position).salePrice) && !lists.get(position).salePrice.equals("0")) {
            holder.tv_price.setText(StringRes.getFormattedString(R.string.label_price, Double.valueOf(lists.get(position).salePrice)));
        } else {
            holder.tv_price.setText(context.getResources().getString(R.string.price_unknown));
        }

        // The tag under the iv_pic key remembers the URL last loaded into this ImageView; the same
        // URL skips reloading. pic must be non-null for equals.
        if (!lists.get(position).pic.equals(holder.iv_pic.getTag(R.id.iv_pic))) {
            ImageLoader.loadRounded(context, lists.get(position).pic, holder.iv_pic, R.drawable.bg_blue_light, 10);
            holder.iv_pic.setTag(R.id.iv_pic, lists.get(position).pic);
        }

        // Chips left from the earlier binding are removed before rebuilding.
        holder.ll_point.removeAllViews();
        if (lists.get(position).point != null && lists.get(position).point.size() != 0) {
            int lenth = 0;
            // The cap of four matches drawable_specials; 5 points give 4 chips.
            if (lists.get(position).point.size() > 4) {
                lenth = 4;
            } else {
                lenth = lists.get(position).point.size();
            }
            for (int i = 0; i < lenth; i++) {
                // A null point ends the loop, so later points are dropped.
                if (lists.get(position).point.get(i) == null) {
                    break;
                } else {
                    TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.view_point, null);
                    textView.setText(lists.get(position).point.get(i));
                    textView.setBackgroundResource(drawable_specials[i]);

                    // Chip height is fixed at 20 dp in pixels instead of wrapping its content.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(context, 20.0F));
                    lp.rightMargin = DensityUtils.dp2px(context, 5.0F);
                    holder.ll_point.addView(textView, lp);
                }
            }
        }

        // Both branches set an image, so a recycled row never keeps the previous item's mark.
        if (lists.get(position).isSelect) {
            holder.iv_state.setImageResource(R.mipmap.icon_select_select);
        } else {
            holder.iv_state.setImageResource(R.mipmap.icon_default_cicle);
        }

        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.tv_title)
        private TextView tv_title;
        @ViewInject(R.id.tv_subTitle)
        private TextView tv_subTitle;
        @ViewInject(R.id.ll_point)
        private FlowLayout ll_point;
        @ViewInject(R.id.tv_price)
        private TextView tv_price;
        @ViewInject(R.id.iv_pic)
        private ImageView iv_pic;
        @ViewInject(R.id.iv_state)
        ImageView iv_state;
        @ViewInject(R.id.tv_pn)
        private TextView tv_pn;


        /**
         * The tag set here is what getView reads back; ViewUtils.inject then finds each annotated
         * view by id.
         */
        public ViewHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
