package com.fentevik.iot_device.adapter.singleselect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * One line of text per item, for the choice dialogs and short result lists. Clicks are left to
 * the caller's list view, which reads the item from its own list at the clicked position.
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;

    public TextRowAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The text the row of this item shows.
     */
    protected abstract CharSequence getText(T item);

    protected int getLayoutId() {
        return android.R.layout.simple_list_item_1;
    }

    /**
     * Keeps the given list itself and redraws.
     */
    public void update(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, getLayoutId(), null);
            new TextRowHolder(convertView);
        }
        TextRowHolder holder = (TextRowHolder) convertView.getTag();
        holder.text.setText(getText(list.get(position)));
        return convertView;
    }

    public class TextRowHolder {
        @ViewInject(android.R.id.text1)
        private TextView text;

        public TextRowHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
