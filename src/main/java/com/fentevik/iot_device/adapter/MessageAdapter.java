/*
 * Feeds a list of messages, one row each with title, time and content, styled by whether the
 * message was read and by its type. A row view is inflated once from the item layout and then
 * reused. The ViewHolder saved in the view's tag lets getView rebind data on a recycled row
 * without looking up its child views again.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.MessageBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, and nothing here calls notifyDataSetChanged. A null list
     * makes getCount throw.
     */
    private List<MessageBean.MessageDataBean.MessageList> list;

    public MessageAdapter(Context context, List<MessageBean.MessageDataBean.MessageList> list) {

        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell items apart.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.item_message, null);
            // The ViewHolder constructor stores itself as the view's tag, which is why the getTag
            // read below works for both new and recycled rows.
            viewHolder = new ViewHolder(view);
        }
        viewHolder = (ViewHolder) view.getTag();
        viewHolder.title.setText(list.get(position).title);
        viewHolder.time.setText(list.get(position).addtime);
        viewHolder.content.setText(list.get(position).content);

        // An isRead of 0 means unread and gets the strong colours and full-colour icons. Any other
        // value takes the grey read styling, so both branches must set all colours and the icon,
        // or a recycled row would keep its old look.
        if (list.get(position).isRead == 0) {
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.item_left));
            viewHolder.time.setTextColor(context.getResources().getColor(R.color.message_time));
            viewHolder.content.setTextColor(context.getResources().getColor(R.color.home_status_color));
            // Types 0 and 1 have their own icons, and every other value, negatives included, gets
            // the warning icon.
            if (list.get(position).messageType == 0) {
                viewHolder.icon.setImageResource(R.drawable.message);
            } else if (list.get(position).messageType == 1) {
                viewHolder.icon.setImageResource(R.drawable.home_maintain_icon);
            } else {
                viewHolder.icon.setImageResource(R.drawable.home_warn_icon);
            }
        } else {
            // Read rows use one colour for all three texts and grey versions of the same three
            // icon choices.
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.message_read));
            viewHolder.time.setTextColor(context.getResources().getColor(R.color.message_read));
            viewHolder.content.setTextColor(context.getResources().getColor(R.color.message_read));
            if (list.get(position).messageType == 0) {
                viewHolder.icon.setImageResource(R.drawable.message_pressed);
            } else if (list.get(position).messageType == 1) {
                viewHolder.icon.setImageResource(R.drawable.air_service_icon_gray);
            } else {
                viewHolder.icon.setImageResource(R.drawable.air_warn_icon_gray);
            }
        }
        return view;
    }

    public class ViewHolder {

        @ViewInject(R.id.item_msg_title)
        private TextView title;
        @ViewInject(R.id.item_msg_content)
        private TextView content;
        @ViewInject(R.id.item_msg_time)
        private TextView time;
        @ViewInject(R.id.item_msg_iv)
        private ImageView icon;

        public ViewHolder(View view) {
            view.setTag(this);
            // xUtils fills the four fields from their @ViewInject ids, and the setText calls in
            // getView rely on all four ids being present in item_message.
            ViewUtils.inject(this, view);
        }
    }

}
