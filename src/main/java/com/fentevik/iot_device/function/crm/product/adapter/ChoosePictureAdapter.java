/*
 * Feeds a grid of chosen picture paths and adds a trailing add tile while fewer than eight
 * pictures are chosen. Glide loads either a path or the add_pic drawable into each cell's
 * ImageView.
 */
package com.fentevik.iot_device.function.crm.product.adapter;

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

public class ChoosePictureAdapter extends BaseAdapter {


    private Context mContext;
    private List<String> mList;
    private RequestManager glide;


    public ChoosePictureAdapter(Context context, List<String> list, RequestManager glide) {
        mContext = context;
        mList = list;
        this.glide = glide;
    }

    @Override
    public int getCount() {
        //根据mList的长度判断加载+号
        return mList.size() < 8 ? mList.size() + 1 : 8;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder tags a new cell with itself; recycled cells reuse that tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_add_pic, null);
            holder = new ViewHolder(convertView);
        }
        holder = (ViewHolder) convertView.getTag();

        //未满8张时，最后一项显示+号
        if (mList.size() < 8) {
            // Position mList.size() exists only while under eight pictures and is the add tile.
            if (position == mList.size()) {
                glide.load(R.drawable.add_pic)
                        .into(holder.icon);
            } else {
                //展示图片
                glide.load(mList.get(position))
                        .into(holder.icon);
            }
        } else {
            glide.load(mList.get(position))
                    .into(holder.icon);
        }

        return convertView;
    }

    public class ViewHolder {


        @ViewInject(R.id.item_add_pic_iv)
        private ImageView icon;

        public ViewHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }


}
