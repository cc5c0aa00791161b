/*
 * Lists contacts grouped by their sort letter, with a letter header on the first row of each
 * group. getView scans the list for the first contact whose letter matches the current row's
 * letter and shows the header only on that row. Contacts with the same letter must therefore be
 * adjacent for each header to sit at the top of its group.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.view.localContacts.ContactSortModel;

import java.util.List;

public class SortAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater = null;// 加载xml布局文件，获得View对象
    private List<ContactSortModel> persons;

    public SortAdapter(Context context, List<ContactSortModel> list) {
        this.context = context;
        this.persons = list;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return this.persons.size();
    }

    public ContactSortModel getItem(int position) {
        return persons.get(position);
    }

    public void updateListView(List<ContactSortModel> list) {
        this.persons = list;
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        final ContactSortModel item = persons.get(position);
        //获得当前条目的分类首字母的Char ascii值
        int section = item.getSortLetter().charAt(0);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.local3, null);

            viewHolder.category = (TextView) view.findViewById(R.id.tv_catagory);
            viewHolder.categoryLayout = (LinearLayout) view.findViewById(R.id.tv_catagory_ll);
            viewHolder.cityName = (TextView) view.findViewById(R.id.tv_city_name);
            viewHolder.cityPhone = (TextView) view.findViewById(R.id.tv_city_phone);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The scan is linear, so each bind costs a pass over the list. A result of -1 never equals
        // a position, so the header is hidden.
        int catagoryPosition = getPositionForSelection(section);

        // Both branches set visibility, because a recycled row may still carry the previous row's
        // header.
        if (position == catagoryPosition) {
            viewHolder.category.setVisibility(View.VISIBLE);
            viewHolder.categoryLayout.setVisibility(View.VISIBLE);
            viewHolder.category.setText(item.getSortLetter());
        } else {
            viewHolder.category.setVisibility(View.GONE);
            viewHolder.categoryLayout.setVisibility(View.GONE);
        }

        viewHolder.cityName.setText(item.getName());
        viewHolder.cityPhone.setText(item.getPhone());
        return view;
    }


    /**
     * Takes a character code and returns the first index whose upper-cased sort letter starts with
     * it. For example, 'B' (66) against letters A, A, B returns 2.
     */
    public int getPositionForSelection(int sectionIndex){
        for (int i = 0; i < persons.size(); i++) {
            if (persons.get(i).getSortLetter().toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    class ViewHolder {
        TextView category;
        LinearLayout categoryLayout;
        TextView cityName;
        TextView cityPhone;
    }
}
