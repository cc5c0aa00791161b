/*
 * Displays pictures from a list of urls in item_add_pic cells, loading each with Glide. getView
 * inflates a cell only when no recycled one is passed in, and ShowPicViewHolder reaches the cell's
 * two image views through the view's tag. update swaps in a new list and redraws.
 */
package com.fentevik.iot_device.adapter.potential;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fentevik.iot_device.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 查看图片Adapter: the pictures at the given urls, without the add cell and delete marks of
 * PotentialAddPicAdapter.
 */
public class PotentialShowPicAdapter extends BaseAdapter {
    private Context mContext;

    private List<String> mList;

    public PotentialShowPicAdapter(Context context, List<String> list) {
        mContext = context;
        // The list is kept, not copied; getCount reads its size directly, so it must not be null.
        mList = list;
    }

    public void update(List<String> list) {
        mList = list;
        notifyDataSetChanged();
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
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_add_pic, null);
            new ShowPicViewHolder(view);
        }
        ShowPicViewHolder holder = (ShowPicViewHolder) view.getTag();
        // The layout also carries a delete mark; hiding it on every bind keeps these cells
        // view-only.
        holder.deleteIcon.setVisibility(View.GONE);
        Glide.with(mContext).load(mList.get(position)).into(holder.image);
        return view;
    }

    public class ShowPicViewHolder {
        @ViewInject(value = R.id.item_add_pic_iv)
        private ImageView image;

        @ViewInject(value = R.id.item_add_pic_del)
        private ImageView deleteIcon;

        public ShowPicViewHolder(View view) {
            // The tag lets getView find this holder again when the cell is reused.
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
