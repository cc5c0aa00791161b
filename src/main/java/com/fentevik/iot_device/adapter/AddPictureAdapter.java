/*
 * Grid adapter for picking up to eight pictures. Each string in the list is a path that Glide
 * loads into a cell. While fewer than eight are present, one trailing cell shows an add image
 * instead. Each cell's delete button reports its position to an optional listener. The adapter
 * never changes the list itself, so the listener's owner must remove the entry and refresh the
 * grid.
 */
package com.fentevik.iot_device.adapter;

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

public class AddPictureAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mList;
    private OnDelPictureListener mOnDelPictureListener = null;

    private RequestManager glide;

    public AddPictureAdapter(Context mContext, List<String> mList, RequestManager glide) {
        this.mContext = mContext;
        // The caller's list is kept by reference, so entries it removes or adds show up on the
        // next notifyDataSetChanged.
        this.mList = mList;
        this.glide = glide;
    }

    public void setOnDelPictureListener(OnDelPictureListener mOnDelPictureListener) {
        this.mOnDelPictureListener = mOnDelPictureListener;
    }

    /**
     * For example, 3 pictures give 4 cells, 7 give 8, and 8 or more give exactly 8; with more than
     * 8, only the first eight are shown.
     */
    @Override
    public int getCount() {
        // one extra cell for the "add" button while fewer than 8 pictures are present
        if (mList.size() < 8) {
            return mList.size() + 1;
        }
        return 8;
    }

    /**
     * Valid only for picture positions; the add cell's position equals mList.size(), which is past
     * the end of the list.
     */
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddPictureHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_add_pic, null);

            holder = new AddPictureHolder(convertView);
        }

        // Recycled and fresh rows both read the holder back from the tag, which the holder's
        // constructor stores.
        holder = (AddPictureHolder) convertView.getTag();

        if (mList.size() < 8) {
            // With 3 pictures, positions 0 to 2 load their paths and position 3 becomes the add
            // cell.
            if (position == mList.size()) {
                glide.load(R.drawable.add_pic)
                        .into(holder.image);
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                glide.load(mList.get(position))
                        .into(holder.image);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
        } else {
            glide.load(mList.get(position))
                    .into(holder.image);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        // The listener is rebound on every bind so the captured position matches the row now
        // shown. It is also set on the add cell, where the button is hidden.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnDelPictureListener) {
                    mOnDelPictureListener.onPictureDelete(v, position);
                }
            }
        });

        return convertView;
    }

    public class AddPictureHolder {

        public AddPictureHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }

        @ViewInject(R.id.item_add_pic_iv)
        private ImageView image;
        @ViewInject(R.id.item_add_pic_del)
        private ImageView deleteButton;
    }

    public interface OnDelPictureListener {
        void onPictureDelete(View view, int position);
    }
}
