/*
 * Shows a mixed home search result in a RecyclerView, where each item's type string picks one of
 * four row kinds: section title, user or fallback result, device result, or a "look more" row.
 * getItemViewType maps the type to an int, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the row and sets a click that opens either a detail activity for the item
 * or a SearchActivity limited to one category. The keyword field is shared by binding, which
 * passes it with the username or device text and a color to the custom text views, and by the
 * "more" rows, which forward it as the search text. setData and addData replace or extend the list
 * and then refresh the whole adapter.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.CustomerDetailActivity;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.activity.compressor.AirDetailActivity;
import com.fentevik.iot_device.activity.flowmeter.FlowDetailActivity;
import com.fentevik.iot_device.bean.HomeSearchBean;
import com.fentevik.iot_device.function.device.drymeter.activity.DryerDetailActivity;
import com.fentevik.iot_device.function.device.electricitymeter.activity.ElectricityDetailActivity;
import com.fentevik.iot_device.view.FontTextTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate every layout, read strings and colors, and start every detail or search
     * activity launched from a click.
     */
    private Context context;
    /**
     * Flat list in display order, so title rows, result rows and "last" rows interleave;
     * getItemCount treats a list with fewer than two entries as empty.
     */
    private List<HomeSearchBean.HomeSearchData.HomeSearchList> list;
    private OnClickCompleteListener listener;
    /**
     * Search text passed to the text views of result rows and sent as the keyWords extra when a
     * "more" row is tapped; set by the constructor and by setData.
     */
    private String keyword;

    public HomeSearchTypeAdapter(Context context, String keyword, List<HomeSearchBean.HomeSearchData.HomeSearchList> list, OnClickCompleteListener listener) {
        this.context = context;
        this.keyword = keyword;
        this.list = list;
        this.listener = listener;
    }

    /**
     * Returns the adapter's own list object rather than a copy, so changes the caller makes show
     * up on the next refresh.
     */
    public List<HomeSearchBean.HomeSearchData.HomeSearchList> getList() {
        return list;
    }

    /**
     * Takes the caller's list reference without copying it and stores the new keyword, then
     * rebinds every row so all rows use both.
     */
    public void setData(String keyword, List<HomeSearchBean.HomeSearchData.HomeSearchList> list) {
        this.keyword = keyword;
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Unlike setData, this keeps the current keyword and appends into the existing list object,
     * which may be the caller's own list; with refresh true the list is emptied first, so
     * addData(true, items) replaces the contents. A null list is replaced by a new ArrayList
     * before anything is added.
     */
    public void addData(boolean refresh, List<HomeSearchBean.HomeSearchData.HomeSearchList> data) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (refresh) {
            list.clear();
        }
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Maps the item's type string to a row kind: "title" to 0, "user" to 1, "flow", "dryer",
     * "elec" or "compressor" to 2, "last" to 3, and any other string to 1, so an unknown type is
     * drawn as a user row. For example, type "elec" gives 2 and gets the device layout. Because
     * equals is called on type, every item needs a non-null type.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).type.equals("title") ? 0 :
                list.get(position).type.equals("user") ? 1 :
                        (list.get(position).type.equals("flow") ||
                                list.get(position).type.equals("dryer") ||
                                list.get(position).type.equals("elec") ||
                                list.get(position).type.equals("compressor")) ? 2 :
                                list.get(position).type.equals("last") ? 3 : 1;
    }

    /**
     * Inflates one layout per row kind. Kinds 1 and 3 both use item_home_search_content_user, and
     * MoreViewHolder reads the same tv_content view as a plain TextView. Any viewType other than 0
     * to 3 leaves holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View view_top = LayoutInflater.from(context).inflate(R.layout.item_home_search_top, parent, false);
                holder = new TitleViewHolder(view_top);
                break;
            case 1:
                View view_user = LayoutInflater.from(context).inflate(R.layout.item_home_search_content_user, parent, false);
                holder = new UserViewHolder(view_user);
                break;
            case 2:
                View view_device = LayoutInflater.from(context).inflate(R.layout.item_home_search_content_device, parent, false);
                holder = new DeviceViewHolder(view_device);
                break;
            case 3:
                View view_more = LayoutInflater.from(context).inflate(R.layout.item_home_search_content_user, parent, false);
                holder = new MoreViewHolder(view_more);
            default:
                break;
        }
        return holder;
    }

    /**
     * Works out the row kind again for the position and casts the holder to the class for that
     * kind; the cast holds because onCreateViewHolder built this holder for the same kind. Each
     * click listener keeps the bound position and reads the list only when tapped, so it acts on
     * whatever item is at that index at click time.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int dataType = getItemViewType(position);
        switch (dataType) {
            case 0://标题
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                // A title row with an empty title, or with one that maps to -1, keeps whatever
                // text its reused view already showed.
                if (!TextUtils.isEmpty(list.get(position).title)) {
                    // unknown titles map to -1 and leave the text unchanged
                    int titleType = list.get(position).title.equals("user") ? 0 :
                            list.get(position).title.equals("flow") ? 1 :
                                    list.get(position).title.equals("dryer") ? 2 :
                                            list.get(position).title.equals("elec") ? 3 :
                                                    list.get(position).title.equals("compressor") ? 4 :
                                                            -1;
                    switch (titleType) {
                        case 0:
                            titleViewHolder.typeText.setText(context.getString(R.string.kehu));
                            break;
                        case 1:
                            titleViewHolder.typeText.setText(context.getString(R.string.flow_meter));
                            break;
                        case 4:
                            titleViewHolder.typeText.setText(context.getString(R.string.air));
                            break;
                        case 2:
                            titleViewHolder.typeText.setText(context.getString(R.string.drying_machine));
                            break;
                        case 3:
                            titleViewHolder.typeText.setText(context.getString(R.string.electricity_meter));
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1://搜索结果
                UserViewHolder userViewHolder = (UserViewHolder) holder;
                // Both the username text and the click handler are set only when username is
                // non-empty.
                if (!TextUtils.isEmpty(list.get(position).username)) {
                    userViewHolder.contentText.setSpecifiedTextsColor(list.get(position).username, keyword, context.getResources().getColor(R.color.login_button_color));
                    userViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dispatch uses the raw type string, so a row that became kind 1
                            // through the fallback matches no case and a tap does nothing.
                            // Integer.valueOf throws NumberFormatException for an id that is not a
                            // number. Only the elec case passes id unconverted, as a String extra.
                            switch (list.get(position).type) {
                                case "user":
                                    Intent intent = new Intent(context, CustomerDetailActivity.class);
                                    intent.putExtra("user_id", Integer.valueOf(list.get(position).id));
                                    intent.putExtra("user_name", list.get(position).username);
                                    context.startActivity(intent);
                                    break;
                                // The flow detail screen gets its id under the key
                                // "flow_detai_id", spelled exactly as that activity reads it,
                                // along with the fixed extras "from" 0 and "is_detect" 1.
                                case "flow":
                                    Intent intent0 = new Intent(context, FlowDetailActivity.class);
                                    intent0.putExtra("flow_detai_id", Integer.valueOf(list.get(position).id));
                                    intent0.putExtra("user_name", list.get(position).username);
                                    intent0.putExtra("device_name", list.get(position).pName);
                                    intent0.putExtra("from", 0);
                                    intent0.putExtra("is_detect", 1);
                                    context.startActivity(intent0);
                                    break;
                                case "dryer":
                                    Intent intent1 = new Intent(context, DryerDetailActivity.class);
                                    intent1.putExtra("id", Integer.valueOf(list.get(position).id));
                                    context.startActivity(intent1);
                                    break;
                                case "elec":
                                    Intent intent2 = new Intent(context, ElectricityDetailActivity.class);
                                    intent2.putExtra("id", list.get(position).id);
                                    intent2.putExtra("device_name", list.get(position).pName);
                                    intent2.putExtra("user_name", list.get(position).username);
                                    intent2.putExtra("from", 1);
                                    context.startActivity(intent2);
                                    break;
                                case "compressor":
                                    Intent intent3 = new Intent(context, AirDetailActivity.class);
                                    intent3.putExtra("air_id", Integer.valueOf(list.get(position).id));
                                    intent3.putExtra("air_name", list.get(position).pName);
                                    intent3.putExtra("user_name", list.get(position).username);
                                    context.startActivity(intent3);
                                    break;
                            }
                        }
                    });
                }
                break;
            case 2://搜索设备
                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
                // The device name and user lines are each prefixed with a localized label before
                // being passed with the keyword; when a field is empty, that line's text is left
                // unchanged.
                if (!TextUtils.isEmpty(list.get(position).pName)) {
                    deviceViewHolder.deviceNameText.setSpecifiedTextsColor(context.getString(R.string.device_name) + list.get(position).pName, keyword, context.getResources().getColor(R.color.login_button_color));
                }
                if (!TextUtils.isEmpty(list.get(position).username)) {
                    deviceViewHolder.deviceUserText.setSpecifiedTextsColor(context.getString(R.string.device_user) + list.get(position).username, keyword, context.getResources().getColor(R.color.login_button_color));
                }
                // Status strings differ by device family. Flow and elec rows treat "1" as running
                // and anything else as offline. Dryer and compressor rows use named states. For
                // example, status "1" shows air_run_icon on a flow row but matches no branch on a
                // dryer row. A named state not listed leaves the icon unchanged. Since equals is
                // called on status, it must be non-null for these four types.
                switch (list.get(position).type) {
                    case "flow":
                    case "elec":
                        if (list.get(position).status.equals("1")) {
                            deviceViewHolder.statusIcon.setImageResource(R.drawable.air_run_icon);
                        } else {
                            deviceViewHolder.statusIcon.setImageResource(R.drawable.home_offline_icon);
                        }
                        break;
                    case "dryer":
                    case "compressor":
                        if (list.get(position).status.equals("run") || list.get(position).status.equals("lowRate")) {
                            deviceViewHolder.statusIcon.setImageResource(R.drawable.air_run_icon);
                        } else if (list.get(position).status.equals("offLine")) {
                            deviceViewHolder.statusIcon.setImageResource(R.drawable.home_offline_icon);
                        } else if (list.get(position).status.equals("onLine")) {
                            deviceViewHolder.statusIcon.setImageResource(R.drawable.icon_item_air_online_new);
                        } else if (list.get(position).status.equals("stop")) {
                            deviceViewHolder.statusIcon.setImageResource(R.drawable.home_pause_icon);
                        } else if (list.get(position).status.equals("alarm")) {
                            deviceViewHolder.statusIcon.setImageResource(R.drawable.air_warn_icon_new);
                        } else if (list.get(position).status.equals("service")) {
                            deviceViewHolder.statusIcon.setImageResource(R.drawable.air_service_icon_new);
                        }
                        break;
                    default:
                        break;
                }
                // Same navigation as the user row, but set on every device row. Device rows only
                // come from the flow, dryer, elec and compressor types, so only those four cases
                // run here.
                deviceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (list.get(position).type) {
                            case "user":
                                Intent intent = new Intent(context, CustomerDetailActivity.class);
                                intent.putExtra("user_id", Integer.valueOf(list.get(position).id));
                                intent.putExtra("user_name", list.get(position).username);
                                context.startActivity(intent);
                                break;
                            case "flow":
                                Intent intent0 = new Intent(context, FlowDetailActivity.class);
                                intent0.putExtra("flow_detai_id", Integer.valueOf(list.get(position).id));
                                intent0.putExtra("user_name", list.get(position).username);
                                intent0.putExtra("device_name", list.get(position).pName);
                                intent0.putExtra("from", 0);
                                intent0.putExtra("is_detect", 1);
                                context.startActivity(intent0);
                                break;
                            case "dryer":
                                Intent intent1 = new Intent(context, DryerDetailActivity.class);
                                intent1.putExtra("id", Integer.valueOf(list.get(position).id));
                                context.startActivity(intent1);
                                break;
                            case "elec":
                                Intent intent2 = new Intent(context, ElectricityDetailActivity.class);
                                intent2.putExtra("id", list.get(position).id);
                                intent2.putExtra("device_name", list.get(position).pName);
                                intent2.putExtra("user_name", list.get(position).username);
                                intent2.putExtra("from", 1);
                                context.startActivity(intent2);
                                break;
                            case "compressor":
                                Intent intent3 = new Intent(context, AirDetailActivity.class);
                                intent3.putExtra("air_id", Integer.valueOf(list.get(position).id));
                                intent3.putExtra("air_name", list.get(position).pName);
                                intent3.putExtra("user_name", list.get(position).username);
                                context.startActivity(intent3);
                                break;
                        }
                    }
                });
                break;
            case 3://更多
                // A "last" row uses no item field except subType; it always shows the localized
                // look-more text in the highlight color.
                MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
                moreViewHolder.moreText.setText(context.getResources().getString(R.string.look_more));
                moreViewHolder.moreText.setTextColor(context.getResources().getColor(R.color.login_button_color));
                moreViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // subType picks the category to expand. Each case opens SearchActivity
                        // with the current keyword and a category code in search_type: user 105
                        // plus add_user_type 2, flow 101, dryer 115, elec 108, compressor 100. Any
                        // other subType does nothing.
                        switch (list.get(position).subType) {
                            case "user":
                                Intent intent = new Intent(context, SearchActivity.class);
                                intent.putExtra("search_type", 105);
                                intent.putExtra("add_user_type", 2);
                                intent.putExtra("keyWords", keyword);
                                context.startActivity(intent);
                                break;
                            case "flow":
                                Intent intent0 = new Intent(context, SearchActivity.class);
                                intent0.putExtra("search_type", 101);
                                intent0.putExtra("keyWords", keyword);
                                context.startActivity(intent0);
                                break;
                            case "dryer":
                                Intent intent1 = new Intent(context, SearchActivity.class);
                                intent1.putExtra("search_type", 115);
                                intent1.putExtra("keyWords", keyword);
                                context.startActivity(intent1);
                                break;
                            case "elec":
                                Intent intent2 = new Intent(context, SearchActivity.class);
                                intent2.putExtra("search_type", 108);
                                intent2.putExtra("keyWords", keyword);
                                context.startActivity(intent2);
                                break;
                            case "compressor":
                                Intent intent3 = new Intent(context, SearchActivity.class);
                                intent3.putExtra("search_type", 100);
                                intent3.putExtra("keyWords", keyword);
                                context.startActivity(intent3);
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * The position is returned as the item id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reports zero rows unless the list holds at least two entries, so a list with a single item,
     * for example one title, shows nothing; with two or more entries, every entry is shown.
     */
    @Override
    public int getItemCount() {
        return (list != null && list.size() >= 2) ? list.size() : 0;
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_deviceName)
        private FontTextTextView deviceNameText;

        @ViewInject(R.id.tv_deviceUser)
        private FontTextTextView deviceUserText;

        @ViewInject(R.id.iv_img)
        private ImageView statusIcon;

        public DeviceViewHolder(View view) {
            super(view);
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }

    /**
     * Holds the one text view used by user rows and by rows whose type falls back to kind 1.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_content)
        private FontTextTextView contentText;

        public UserViewHolder(View view) {
            super(view);
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }

    /**
     * Reads tv_content from the user row layout, which onCreateViewHolder also inflates for "last"
     * rows.
     */
    public class MoreViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_content)
        private TextView moreText;

        public MoreViewHolder(View view) {
            super(view);
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_type)
        private TextView typeText;

        public TitleViewHolder(View view) {
            super(view);
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }

    public interface OnClickCompleteListener {
        void onComplete();

        void onLoadMore();

        void onRefresh();

        void onSelect(int position);
    }
}
