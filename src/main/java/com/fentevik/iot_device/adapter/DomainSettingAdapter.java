/*
 * Adapter for the switch-company screen. It keeps its own list and fills it with the caller's
 * entries. First it marks as selected the entry whose company equals the given company string and
 * unmarks every other entry. Tapping a row makes it the only selected entry, redraws, and passes
 * the entry to the listener. Selection lives in each entry's isSelect flag, and the entries are
 * shared with the caller, not copied.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.home.bean.DomainListRespBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换公司页面 适配器
 */
public class DomainSettingAdapter extends BaseAdapter {
    private Context context;
    private List<DomainListRespBean.DataBean.ListBean> lists;
    private OnItemViewClickListener mOnItemViewClickListener;

    public DomainSettingAdapter(Context context, List<DomainListRespBean.DataBean.ListBean> lists, String selectCompany, OnItemViewClickListener onItemClickListener) {
        this.context = context;

        // At construction the field is always still null, so a new internal list is always made
        // here. The caller's list is never stored directly.
        if (this.lists == null) {
            this.lists = new ArrayList<>();
        }

        this.lists.clear();
        // With an empty selectCompany, or an empty or null list, no flag is touched and entries
        // keep the isSelect values they came with. Null entries are skipped, yet they are still
        // added below.
        if (!TextUtils.isEmpty(selectCompany) && lists != null && lists.size() != 0) {
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i) != null) {
                    if (selectCompany.equals(lists.get(i).company)) {
                        // These writes go to the caller's objects, since the internal list holds
                        // the same instances.
                        lists.get(i).isSelect = true;
                    } else {
                        lists.get(i).isSelect = false;
                    }
                }

            }
        }

        if (lists != null) {
            this.lists.addAll(lists);
        }
        this.mOnItemViewClickListener = onItemClickListener;
    }

    public List<DomainListRespBean.DataBean.ListBean> getLists() {
        return lists;
    }

    /**
     * The flags are marked the same way as in the constructor, by matching companyCode against
     * each company.
     */
    public void setLists(List<DomainListRespBean.DataBean.ListBean> lists, String companyCode) {

        if (!TextUtils.isEmpty(companyCode) && lists != null && lists.size() != 0) {
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i) != null) {
                    if (companyCode.equals(lists.get(i).company)) {
                        lists.get(i).isSelect = true;
                    } else {
                        lists.get(i).isSelect = false;
                    }
                }

            }
        }

        // The internal list is cleared before the copy. So the argument must not be the list
        // getLists() returns; if it were, it would be emptied first and the adapter would end up
        // empty.
        this.lists.clear();
        if (lists != null) {
            this.lists.addAll(lists);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int i) {
        return lists == null ? null : lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_domain, viewGroup, false);
            new DomainSettingHolder(view);
        }

        DomainSettingHolder holder = (DomainSettingHolder) view.getTag();
        // An empty company clears the text the recycled row last showed.
        if (!TextUtils.isEmpty(lists.get(i).company)) {
            holder.categoryName.setText(lists.get(i).company);
        } else {
            holder.categoryName.setText("");
        }
        if (lists.get(i).isSelect) {
            holder.statusIcon.setImageResource(R.mipmap.icon_select_select);
        } else {
            holder.statusIcon.setImageResource(R.mipmap.icon_default_cicle);
        }
        // The selected row gets both the selected icon and the highlight text colour, and all
        // others get the defaults. This way recycled rows never keep a previous selection.
        if (lists.get(i).isSelect) {
            holder.categoryName.setTextColor(context.getResources().getColor(R.color.login_button_color));
        } else {
            holder.categoryName.setTextColor(context.getResources().getColor(R.color.nine_black));
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every flag is cleared before the tapped one is set. With 3 entries, tapping row
                // 1 leaves false, true, false.
                for (int j = 0; j < lists.size(); j++) {
                    lists.get(j).isSelect = false;
                }
                lists.get(i).isSelect = true;

                // Flags are updated and the list redrawn before the callback runs, so the listener
                // already sees the new selection.
                notifyDataSetChanged();

                if (null != mOnItemViewClickListener) {
                    mOnItemViewClickListener.onItemClick(lists.get(i));
                }
            }
        });

        return view;
    }

    public class DomainSettingHolder {
        public DomainSettingHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }

        @ViewInject(R.id.tv_category)
        private TextView categoryName;
        @ViewInject(R.id.item_iv_status)
        private ImageView statusIcon;
        @ViewInject(R.id.item_domain)
        private LinearLayout itemLayout;
    }

    public interface OnItemViewClickListener {
        void onItemClick(DomainListRespBean.DataBean.ListBean listBean);
    }
}
