/*
 * Binds knowledge library entries to a list through BaseAdapter, one item_knowledge row per entry.
 * getView reuses convert views through a holder stored as the view's tag. For each row it picks an
 * image layout or a text-only layout, depending on whether the entry has an image URL.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.KnowLibsBean;
import com.fentevik.iot_device.utils.image.ImageLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class KnowledgeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Used directly by getCount and getView, so it must be non-null.
     */
    private List<KnowLibsBean.KnowLibsData.KnowLibsList> list;

    public KnowledgeAdapter(Context context, List<KnowLibsBean.KnowLibsData.KnowLibsList> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KnowledgeViewHolder knowledgeViewHolder;
        // The holder constructor tags the view with itself, so the new instance need not be kept;
        // the getTag call below fetches it for both new and reused views.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_knowledge, null);
            new KnowledgeViewHolder(convertView);
        }
        knowledgeViewHolder = (KnowledgeViewHolder) convertView.getTag();
        knowledgeViewHolder.addTimeView.setText(list.get(position).addtime);
        knowledgeViewHolder.readView.setText(list.get(position).read);
        // Image visibility, max lines and divider visibility are set in both branches because
        // convert views are reused across rows.
        if (TextUtils.isEmpty(list.get(position).img)) {
            knowledgeViewHolder.picView.setVisibility(View.GONE);
            knowledgeViewHolder.titleView.setMaxLines(1);
            knowledgeViewHolder.splitView.setVisibility(View.GONE);
            knowledgeViewHolder.titleView.setText(list.get(position).title);
        } else {
            knowledgeViewHolder.picView.setVisibility(View.VISIBLE);
            ImageLoader.loadBgaDefault(context, list.get(position).img, knowledgeViewHolder.picView);
            // With an image the title may wrap to two lines, while without one it is held to a
            // single line.
            knowledgeViewHolder.titleView.setMaxLines(2);
            knowledgeViewHolder.splitView.setVisibility(View.VISIBLE);
            knowledgeViewHolder.titleView.setText(list.get(position).title);
        }
        return convertView;
    }

    public class KnowledgeViewHolder {

        @ViewInject(R.id.item_know_pic)
        private ImageView picView;

        @ViewInject(R.id.item_know_title)
        private TextView titleView;

        @ViewInject(R.id.item_know_read)
        private TextView readView;

        @ViewInject(R.id.item_know_add_time)
        private TextView addTimeView;

        @ViewInject(R.id.item_know_split)
        private View splitView;

        public KnowledgeViewHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
