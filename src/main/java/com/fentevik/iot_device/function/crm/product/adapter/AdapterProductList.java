/*
 * Binds product records to list rows, filling title, category, part number, price, a rounded
 * picture and up to four colored tag chips. Data arrives through the constructor, setLists or
 * addAll. The last two call notifyDataSetChanged so the attached view redraws. getView reuses
 * recycled rows through a ViewHolder that is stored as the row's tag when the row is first
 * inflated, so later calls only rebind data.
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

public class AdapterProductList extends BaseAdapter {
    private Context context;
    private List<StoreListBean.DataBean.ListBean> lists;
    /**
     * Backgrounds for tag chips, picked by chip index; getView builds at most four chips, so index
     * i never passes the last entry.
     */
    private int[] drawable_specials = new int[]{
            R.drawable.bg_coner_1,
            R.drawable.bg_coner_2,
            R.drawable.bg_coner_3,
            R.drawable.bg_coner_4
    };

    public AdapterProductList(Context context, List<StoreListBean.DataBean.ListBean> lists) {
        this.context = context;
        // The adapter keeps the caller's list reference, not a copy, so a later clear or addAll
        // changes that same list.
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
     * Appends a page of results and creates the backing list if none was given; list must be
     * non-null because addAll is called on it unconditionally. With 20 rows held and 10 new ones,
     * clear true leaves 10 rows and clear false leaves 30.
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
        // A null list counts as empty, so getView is not asked for rows before data arrives.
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
        // A row is inflated only when there is nothing to recycle; the ViewHolder constructor tags
        // the row with itself, which is why the getTag below works for both new and recycled rows.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_product, null);
            holder = new ViewHolder(convertView);
        }

        holder = (ViewHolder) convertView.getTag();

        // Each text is reset to empty rather than skipped, because a recycled row would otherwise
        // keep the previous product's text.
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

        // GONE collapses the space when there is no part number; on a recycled row the VISIBLE
        // call undoes an earlier GONE.
        if (!TextUtils.isEmpty(lists.get(position).pn)) {
            holder.tv_pn.setText(lists.get(position).pn);
            holder.tv_pn.setVisibility(View.VISIBLE);
        } else {
            holder.tv_pn.setVisibility(View.GONE);
        }

        // Only the exact text "0" counts as no price; "0.00" still goes through Double.valueOf and
        // the price format, and text that does not parse makes Double.valueOf throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(lists.get(position).salePrice) && !lists.get(position).salePrice.equals("0")) {
            holder.tv_price.setText(StringRes.getFormattedString(R.string.label_price, Double.valueOf(lists.get(position).salePrice)));
        } else {
            holder.tv_price.setText(context.getResources().getString(R.string.price_unknown));
        }

        ImageLoader.loadRounded(context, lists.get(position).pic, holder.iv_pic, R.drawable.bg_blue_light, 10);

        // Recycled rows still hold the previous product's chips, so they are removed before new
        // ones are added.
        holder.ll_point.removeAllViews();
        holder.ll_point.specifyLines(1);
        // A product with 6 points shows only the first 4, with backgrounds bg_coner_1 through
        // bg_coner_4.
        if (lists.get(position).point != null && lists.get(position).point.size() != 0) {
            int lenth = 0;
            if (lists.get(position).point.size() > 4) {
                lenth = 4;
            } else {
                lenth = lists.get(position).point.size();
            }
            for (int i = 0; i < lenth; i++) {
                // A null entry ends the loop, so points after it are not shown: [a, null, b]
                // yields one chip.
                if (lists.get(position).point.get(i) == null) {
                    break;
                } else {
                    TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.view_point, null);
                    textView.setText(lists.get(position).point.get(i));
                    textView.setBackgroundResource(drawable_specials[i]);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // 5 dp converted to pixels for the screen density separates neighbouring
                    // chips.
                    lp.rightMargin = DensityUtils.dp2px(context, 5.0F);
                    holder.ll_point.addView(textView, lp);
                }
            }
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
        @ViewInject(R.id.tv_pn)
        private TextView tv_pn;

        public ViewHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
