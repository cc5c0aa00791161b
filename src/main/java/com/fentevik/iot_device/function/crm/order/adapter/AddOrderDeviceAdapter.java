/*
 * RecyclerView adapter listing devices for an order, with a header row at the top. For a non-empty
 * list, the constructor and setLists insert a header item whose id is "-1"; getItemViewType maps
 * it to the title layout and every other item to the content layout. The header's edit and cancel
 * labels drive edit mode. That mode is stored as the isEdit flag on every item and flipped
 * together by setEditData, which rebinds the whole list. Content rows show brand, category, sale
 * price, picture and a quantity.
 */
package com.fentevik.iot_device.function.crm.order.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.crm.product.bean.StoreListBean;
import com.fentevik.iot_device.utils.StringRes;
import com.fentevik.iot_device.utils.image.ImageLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class AddOrderDeviceAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private Context context;
        private List<StoreListBean.DataBean.ListBean> lists;

/**
 * The header item is added to the caller's list object itself, so the caller also sees it at index
 * 0; a null or empty list gets no header row.
 */
public AddOrderDeviceAdapter( Context context, List<StoreListBean.DataBean.ListBean> lists) {
        this.context = context;
        this.lists = lists;
        if (this.lists!=null&&this.lists.size()!=0){
        StoreListBean.DataBean.ListBean listBean = new StoreListBean.DataBean.ListBean();
        listBean.id="-1";
        if (this.lists!=null)this.lists.add(0,listBean);
        }
        }
public List<StoreListBean.DataBean.ListBean> getLists(){
        return lists;
        }
/**
 * Adds a fresh header item to the new list, as the constructor does, then refreshes all rows.
 */
public void setLists(List<StoreListBean.DataBean.ListBean> lists) {
        this.lists = lists;
        if (this.lists!=null&&this.lists.size()!=0){
        StoreListBean.DataBean.ListBean listBean = new StoreListBean.DataBean.ListBean();
        listBean.id="-1";
        if (this.lists!=null)this.lists.add(0,listBean);
        }
        notifyDataSetChanged();
        }
/**
 * @param isOnPullRefresh
 *         是否下拉刷新
 *
 * @param lists2
 *         更新数据
 */
public void addAll(boolean isOnPullRefresh, List<StoreListBean.DataBean.ListBean> lists2) {
        // Unlike the constructor and setLists, this inserts no header item. A pull refresh clears
        // the list, header included, so only the items in lists2 remain; lists2 must be non-null.
        if (lists == null) lists = new ArrayList<>();
        if (isOnPullRefresh)
        lists.clear();
        lists.addAll(lists2);
        notifyDataSetChanged();
        }

@Override
public int getItemViewType(int position) {
        // The placeholder (id "-1") reports type 0 and uses the title layout; every other row
        // reports type 1 and uses the content layout.
        return "-1".equals(lists.get(position).id) ? 0 : 1;
        }

@Override
public long getItemId(int position) {
        // Ids are positions, so they shift whenever items are inserted or removed.
        return position;
        }

@Override
public int getItemCount() {
        return lists == null ? 0 : lists.size();
        }

@Override
public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // getItemViewType only produces types 0 and 1; any other type would yield a null holder.
        switch (viewType) {
        case 0:
        LayoutInflater mInflater0 = LayoutInflater.from(context);
        view = mInflater0.inflate(R.layout.item_add_order_title, parent, false);
        holder = new TitleViewHolder(view);
        break;
        case 1:
        LayoutInflater mInflater = LayoutInflater.from(context);
        view = mInflater.inflate(R.layout.item_add_order, parent, false);
        holder = new ContentViewHolder(view);
        break;
default:
        break;
        }
        return holder;
        }

@Override
public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
        case 0:
        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
        titleViewHolder.tv_type.setText(context.getResources().getString(R.string.device));
        // In the initial state the edit label reads edit and the cancel label is blank; in edit
        // mode they read complete and cancel.
        if (!lists.get(position).isEdit) {//初始状态
        titleViewHolder.tv_edit.setText(context.getResources().getString(R.string.edit));
        titleViewHolder.tv_cancel.setText("");

        titleViewHolder.tv_edit.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        // Recycled headers keep listeners from earlier binds, hence the guard: this one acts only
        // while not in edit mode, turning edit mode on for every item.
        if (!lists.get(position).isEdit)
        setEditData(!lists.get(position).isEdit);
        }
        });

        } else {
        titleViewHolder.tv_edit.setText(context.getResources().getString(R.string.complete));
        titleViewHolder.tv_cancel.setText(context.getResources().getString(R.string.cancle));
        titleViewHolder.tv_cancel.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        // Likewise guarded: acts only in edit mode, turning it off for every item.
        if (lists.get(position).isEdit) {
        setEditData(!lists.get(position).isEdit);
        }

        }
        });
        }

        break;
        case 1:
        ContentViewHolder  holder1 = (ContentViewHolder) holder;
        if (!TextUtils.isEmpty(lists.get(position).brand)) {
        holder1.tv_title.setText(lists.get(position).brand);
        }
            if (!TextUtils.isEmpty(lists.get(position).categoryName)) {
                    holder1.tv_subTitle.setText(lists.get(position).categoryName);
                }

        // salePrice must parse as a double; e.g. "12.5" becomes 12.5 and is formatted through the
        // label_price string resource.
        if (!TextUtils.isEmpty(lists.get(position).salePrice)) {
        holder1.tv_oldPrice.setText(StringRes.getFormattedString(R.string.label_price, Double.valueOf(lists.get(position).salePrice)));

        }

        ImageLoader.loadBgaPlaceholder(context, lists.get(position).pic, holder1.iv_pic
        ,R.drawable.bg_blue_light);
            // Quantity is always shown as X1.
            holder1.tv_num.setText("X" + 1);

            break;

default:
        break;
        }

        }
/**
 * Also flags the header item, whose isEdit is what the header row reads; a null or empty list is
 * left untouched.
 */
private void setEditData(boolean isEdit) {
        if (lists == null || lists.size() == 0) {
        return;
        }
        for (int i = 0; i < lists.size(); i++) {
        lists.get(i).isEdit = isEdit;
        }
        notifyDataSetChanged();

        }


public class TitleViewHolder extends RecyclerView.ViewHolder {
    @ViewInject(R.id.tv_type)
    private TextView tv_type;
    @ViewInject(R.id.tv_cancel)
    private TextView tv_cancel;
    @ViewInject(R.id.tv_edit)
    private TextView tv_edit;

    public TitleViewHolder(View itemView) {
        super(itemView);
        // Stores the holder as the row's tag, then fills the annotated fields from itemView.
        itemView.setTag(this);
        ViewUtils.inject(this,itemView);
    }
}

public class ContentViewHolder extends RecyclerView.ViewHolder {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_subTitle)
    private TextView tv_subTitle;
    @ViewInject(R.id.iv_pic)
    private ImageView iv_pic;
    @ViewInject(R.id.tv_nowPrice)
    private TextView tv_nowPrice;
    @ViewInject(R.id.tv_oldPrice)
    private TextView tv_oldPrice;
    @ViewInject(R.id.tv_num)
    private TextView tv_num;



    public ContentViewHolder(View itemView) {
        super(itemView);
        itemView.setTag(this);
        ViewUtils.inject(this,itemView);
    }
}}
