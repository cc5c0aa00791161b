package com.fentevik.iot_device.function.crm.product.adapter;

import android.content.Context;

import com.fentevik.iot_device.adapter.singleselect.TextRowAdapter;
import com.fentevik.iot_device.function.crm.product.bean.CategoryListBean;

import java.util.List;

/**
 * One level of the product category tree, by name. The list may be null until setLists.
 */
public class CategoryAdapter extends TextRowAdapter<CategoryListBean.DataBean.CategoryTreeBean> {

    public CategoryAdapter(Context context, List<CategoryListBean.DataBean.CategoryTreeBean> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(CategoryListBean.DataBean.CategoryTreeBean item) {
        return item.name;
    }

    public void setLists(List<CategoryListBean.DataBean.CategoryTreeBean> list) {
        update(list);
    }
}
