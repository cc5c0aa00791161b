/*
 * Adapter for the contacts list. Each row shows the contact's name and a business badge when
 * isBusiness is 1. A second line joins job and company with a slash when both are present. update
 * replaces the backing list and redraws.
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
import com.fentevik.iot_device.bean.ContactsBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {

    private Context context;
    private List<ContactsBean.ContactsList.ContactsInfo> list;

    public ContactsAdapter(Context context, List<ContactsBean.ContactsList.ContactsInfo> list) {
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

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_contacts, null);
            new ContactsHolder(convertView);
        }

        ContactsHolder holder = (ContactsHolder) convertView.getTag();

        holder.nameView.setText(list.get(position).name);
        // Any value other than 1 hides the badge, so recycled rows lose a previous contact's
        // badge.
        if (list.get(position).isBusiness == 1) {
            holder.businessIcon.setVisibility(View.VISIBLE);
        } else {
            holder.businessIcon.setVisibility(View.GONE);
        }
        // If job is empty, the company is shown alone, and it may be empty as well. For example,
        // job Engineer with company Acme gives Engineer/Acme, and job Engineer with no company
        // gives Engineer.
        if (TextUtils.isEmpty(list.get(position).job)) {
            holder.jobView.setText(list.get(position).company);
        } else {
            if (TextUtils.isEmpty(list.get(position).company)) {
                holder.jobView.setText(list.get(position).job);
            } else {
                holder.jobView.setText(list.get(position).job + "/" + list.get(position).company);
            }
        }

        return convertView;
    }

    public class ContactsHolder {

        public ContactsHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }

        @ViewInject(R.id.contacts_headimg)
        private ImageView headImage;
        @ViewInject(R.id.contacts_name)
        private TextView nameView;
        @ViewInject(R.id.contacts_job)
        private TextView jobView;
        @ViewInject(R.id.is_business)
        private ImageView businessIcon;
    }

    /**
     * The new list replaces the old one by reference.
     */
    public void update(List<ContactsBean.ContactsList.ContactsInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
