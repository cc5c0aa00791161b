/*
 * Backs a picture grid where the user adds images up to a fixed limit. Existing pictures load
 * through Glide and show a delete icon. While the list is below the limit, one extra trailing cell
 * shows the add-picture drawable. Delete taps go to OnDelPictureListener by position; the adapter
 * doesn't change its list itself, so the caller edits the list and calls update.
 */
package com.fentevik.iot_device.adapter.potential;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.fentevik.iot_device.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 添加图片Adapter
 */
public class PotentialAddPicAdapter extends BaseAdapter {
    private Context mContext;

    private List<String> mList;

    private OnDelPictureListener mOnDelPictureListener = null;

    private RequestManager glide;

    /**
     * The largest number of cells the grid shows; once the list reaches this size the add cell
     * disappears.
     */
    private int limit;

    public PotentialAddPicAdapter(Context context, List<String> list, RequestManager glide, int limit) {
        mContext = context;
        mList = list;
        this.glide = glide;
        this.limit = limit;
    }

    public void setOnDelPictureListener(OnDelPictureListener listener) {
        mOnDelPictureListener = listener;
    }

    public void update(List<String> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example with limit 9: 3 pictures give 4 cells, the fourth being the add cell; 9 or more
        // give exactly 9, so pictures past the limit are not shown.
        if (mList.size() >= limit) {
            return limit;
        } else {
            return mList.size() + 1;
        }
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_add_pic, null);
            new AddPicViewHolder(view);
        }
        AddPicViewHolder holder = (AddPicViewHolder) view.getTag();
        if (mList.size() < limit) {
            // A position equal to the list size is the trailing add cell, and its delete icon is
            // hidden so it can't be removed.
            if (position == mList.size()) {
                glide.load(R.drawable.add_pic).into(holder.image);
                holder.deleteIcon.setVisibility(View.GONE);
            } else {
                glide.load(mList.get(position)).into(holder.image);
                holder.deleteIcon.setVisibility(View.VISIBLE);
            }
        } else {
            glide.load(mList.get(position)).into(holder.image);
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }

        // The handler is set on every bind so it reports this cell's current position rather than
        // one left over from a recycled view.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnDelPictureListener != null) {
                    mOnDelPictureListener.onPictureDelete(view, position);
                }
            }
        });
        return view;
    }

    public interface OnDelPictureListener {
        void onPictureDelete(View view, int position);
    }

    public class AddPicViewHolder {
        @ViewInject(value = R.id.item_add_pic_iv)
        private ImageView image;

        @ViewInject(value = R.id.item_add_pic_del)
        private ImageView deleteIcon;

        public AddPicViewHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
