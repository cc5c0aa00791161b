/*
 * Lets the user pick an air-device brand and hands it back to the caller as a "brand" extra with
 * result code 100. The system brands come from the launching intent and are listed in a
 * RecyclerView. Brands the user typed in are stored through LitePal as AirBrandSupport rows and
 * shown as removable tags in a FlowLayout. loadData reads the intent before it builds the tags and
 * the adapter, because both use brandList and selectedBrand. The add screen (request 100) and the
 * search screen (request 101) reply through onActivityResult. That method either finishes with a
 * matching system brand, or records the typed name in a history capped at maxHistory rows.
 */
package com.fentevik.iot_device.activity.airdevice;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.bean.AddAirDeviceBean.AddFlowDevice.Brands;
import com.fentevik.iot_device.bean.airdevice.AirBrandSupport;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.utils.DensityUtils;
import com.fentevik.iot_device.view.FlowLayout;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class SelectAirBrandActivity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    ImageView backIcon;
    @ViewInject(R.id.tv_title)
    TextView titleText;
    @ViewInject(R.id.tv_right)
    TextView rightText;
    @ViewInject(R.id.ll_search)
    LinearLayout searchLayout;
    @ViewInject(R.id.tv_my_title)
    TextView myTitleText;
    @ViewInject(R.id.tv_sys_title)
    TextView sysTitleText;
    @ViewInject(R.id.ll_myBrand)
    LinearLayout myBrandLayout;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.flowLayout)
    FlowLayout flowLayout;

    /**
     * System brands from the "brandList" extra. The adapter, the search screen and the
     * duplicate-name check in onActivityResult all use this same list object, so it must be read
     * before any of them runs.
     */
    private ArrayList<Brands> brandList;
    /**
     * The caller's current brand from the "brands" extra. It may be null. It marks the matching
     * system row and highlights a matching custom tag.
     */
    private Brands selectedBrand;
    /**
     * Set from Connector.getDatabase() at the start of every tag refresh.
     */
    private SQLiteDatabase database;
    /**
     * How many custom brand rows may remain in storage after a new one is saved.
     */
    private int maxHistory = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_airbrand;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        titleText.setText(getResources().getString(R.string.brand));
        rightText.setText(getResources().getString(R.string.add_brand));
        myTitleText.setText(getResources().getString(R.string.my_brand));
        sysTitleText.setText(getResources().getString(R.string.default_brand));
        // Must run before the tags and the adapter are built, since it fills brandList and
        // selectedBrand and sets the isSelect flags that the adapter draws.
        readIntentData();
        refreshBrandTags();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter keeps this same list object, so the isSelect flags set by readIntentData
        // appear as checked icons.
        BrandAdapter brandAdapter = new BrandAdapter(brandList, this);
        // A tapped system row is returned as the very Brands object from the list, with result
        // 100.
        brandAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Brands brand) {
                Intent intent = new Intent();
                intent.putExtra("brand", brand);
                setResult(100, intent);
                finish();
            }
        });
        recyclerView.setAdapter(brandAdapter);

    }

    /**
     * Rebuilds every custom-brand tag from storage. It runs once on load and again after each
     * delete, so old tags are removed before new ones are added, which keeps tags from being
     * duplicated.
     */
    private void refreshBrandTags() {
        database = Connector.getDatabase();
        final List<AirBrandSupport> brandSupports = DataSupport.findAll(AirBrandSupport.class);
        // Reverses the order findAll returns, for display. Trimming in onActivityResult deletes
        // from the front of the unreversed order.
        Collections.reverse(brandSupports);
        flowLayout.removeAllViews();
        // With no stored rows, the whole "my brand" section is hidden.
        if (brandSupports == null || brandSupports.size() == 0) {
            myBrandLayout.setVisibility(View.GONE);
        } else {
            final int size = brandSupports.size();
            for (int i = 0; i < size; i++) {
                if (brandSupports.get(i) == null) {
                    break;
                }
                // Copied into a final local so each click handler indexes the same row of
                // brandSupports, which the handlers hold on to.
                final int position = i;
                View flayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_custom_brand, null);
                TextView content = (TextView) flayout.findViewById(R.id.tv_content);
                ImageView delete = (ImageView) flayout.findViewById(R.id.iv_delete);
                content.setText(brandSupports.get(i).brand_name);
                // Highlights a tag only when the caller's current brand is custom, meaning it has
                // id 151, the id every saved custom brand gets, and has the same name. For
                // example, current {151, "X"} highlights tag "X", and current {40, "X"} highlights
                // nothing.
                if (selectedBrand != null && !TextUtils.isEmpty(selectedBrand.brand_name) && selectedBrand.brand_id == 151 && selectedBrand.brand_name.equals(brandSupports.get(i).brand_name)) {
                    flayout.setBackgroundResource(R.drawable.bg_login_button);
                    content.setTextColor(getResources().getColor(R.color.white));
                    delete.setImageResource(R.mipmap.icon_delete_white);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Converts 5 dp to pixels and uses it as the gap between tags.
                layoutParams.rightMargin = DensityUtils.dp2px(getApplicationContext(), 5.0F);
                flowLayout.addView(flayout, layoutParams);
                flayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilds a Brands from the stored row. Type 1 matches what
                        // onActivityResult returns for a newly added brand.
                        Brands brands = new Brands();
                        brands.brand_id = brandSupports.get(position).brand_id;
                        brands.brand_name = brandSupports.get(position).brand_name;
                        brands.type = 1;
                        Intent intent = new Intent();
                        intent.putExtra("brand", brands);
                        setResult(100, intent);
                        finish();
                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the row from storage, then redraws all tags. The section is
                        // hidden once none remain.
                        brandSupports.get(position).delete();
                        refreshBrandTags();
                    }
                });
            }
            myBrandLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViewListener() {
        backIcon.setOnClickListener(this);
        rightText.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // The add screen replies under request 100, with the typed name in the "content"
                // extra.
                startActivityForResult(new Intent(getApplicationContext(), AddAirBrandActivity.class), 100);
                break;
            case R.id.ll_search:
                // Search type 106 and the system list let the search screen search brands. Its
                // reply comes back under request 101 and is passed on unchanged.
                Intent intent1 = new Intent(getApplicationContext(), SearchActivity.class);
                intent1.putExtra("search_type", 106);
                intent1.putExtra("airBrandList", brandList);
                startActivityForResult(intent1, 101);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the system list and the current brand, then marks matching system rows as selected. A
     * null current brand, or one with id 0, marks nothing. Otherwise brandList must not be null,
     * because the loop reads its size.
     */
    private void readIntentData() {
        brandList = (ArrayList<Brands>) getIntent().getSerializableExtra("brandList");
        selectedBrand = (Brands) getIntent().getSerializableExtra("brands");
        if (selectedBrand != null && selectedBrand.brand_id != 0) {
            for (int i = 0; i < brandList.size(); i++) {
                // When the current brand is custom (type 1), the system row with id 151 is skipped
                // so it is not checked. For example, current {151, type 1} checks nothing, while
                // current {151, type 0} checks the system row with id 151.
                if (brandList.get(i).brand_id == 151 && selectedBrand.type == 1) {
                    continue;
                }
                if (selectedBrand.brand_id == brandList.get(i).brand_id) {
                    brandList.get(i).isSelect = true;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (data != null) {
                // Searches the system list for a name equal to the typed text. brands points at
                // the match only when flag ends up true.
                boolean flag = false;
                Brands brands = null;
                Iterator<Brands> brandsIterator = brandList.iterator();
                while (brandsIterator.hasNext()) {
                    brands = brandsIterator.next();
                    if (brands.brand_name.equals(data.getStringExtra("content"))) {
                        flag = true;
                        break;
                    }
                }
                // A name already in the system list returns that system brand instead of creating
                // a custom one, and a toast says it exists.
                if (flag) {
                    Intent intent = new Intent();
                    intent.putExtra("brand", brands);
                    setResult(100, intent);
                    finish();
                    Toast.makeText(getApplicationContext(), R.string.brand_exist, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Deletes the first stored row with the same name, so the save below replaces it
                // instead of adding a second copy.
                List<AirBrandSupport> brandSupports = DataSupport.findAll(AirBrandSupport.class);
                if (brandSupports != null && brandSupports.size() != 0) {
                    Iterator<AirBrandSupport> brandSupportIterator = brandSupports.iterator();
                    while (brandSupportIterator.hasNext()) {
                        AirBrandSupport brandSupport = brandSupportIterator.next();
                        if (brandSupport.brand_name.equals(data.getStringExtra("content"))) {
                            brandSupport.delete();
                            break;
                        }
                    }
                }
                AirBrandSupport airBrandSupport = new AirBrandSupport();
                airBrandSupport.brand_name = data.getStringExtra("content");
                airBrandSupport.brand_id = 151;
                airBrandSupport.type = 1;
                airBrandSupport.save();
                // With n stored rows, deletes the first n - maxHistory in findAll order. For
                // example, 12 rows and maxHistory 10 deletes indexes 0 and 1; with 10 or fewer
                // rows nothing is deleted.
                List<AirBrandSupport> storedSupports = DataSupport.findAll(AirBrandSupport.class);
                for (int i = 0; storedSupports != null && i < storedSupports.size() - maxHistory; i++) {
                    storedSupports.get(i).delete();
                }
                // The returned brand has the same name, id 151 and type 1 as the stored row, so a
                // later visit recognises it as custom and highlights its tag.
                Brands brand1 = new Brands();
                brand1.brand_name = data.getStringExtra("content");
                brand1.brand_id = 151;
                brand1.type = 1;
                Intent intent1 = new Intent();
                intent1.putExtra("brand", brand1);
                setResult(100, intent1);
                finish();
            }
        } else if (requestCode == 101) {
            if (data != null) {
                setResult(100, data);
                finish();
            }
        }
    }

    /**
     * Shows each brand's name with a checked or unchecked icon taken from its isSelect flag, and
     * reports taps to listener. It holds the list by reference, so flag changes made here are seen
     * by the activity.
     */
    public class BrandAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private List<Brands> brands;
        private Context context;
        private OnRecyclerViewItemClickListener listener = null;

        public BrandAdapter(List<Brands> brands, Context context) {
            this.brands = brands;
            this.context = context;
        }

        /**
         * Reports a tap with the Brands stored as the view's tag.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, (Brands)v.getTag());
            }
        }

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Replaces the list and redraws all rows.
         */
        public void setData(List<Brands> brands) {
            this.brands = brands;
            notifyDataSetChanged();
        }

        public BrandViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_select_airbrand, parent, false);
            return new BrandViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Binds the name, chooses the icon from isSelect, and installs a row click handler that
         * works on the position it was bound at.
         */
        public void bindHolder(BrandViewHolder holder, final int position) {
            holder.contentText.setText(brands.get(holder.getAdapterPosition()).brand_name);
            if (brands.get(position).isSelect) {
                holder.selectIcon.setImageResource(R.mipmap.icon_select_select);
            } else {
                holder.selectIcon.setImageResource(R.mipmap.icon_default_cicle);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every flag and then sets only the tapped one, so at most one row is
                    // checked after a tap. It redraws before notifying the listener.
                    for (int i = 0; i < brands.size(); i++) {
                        brands.get(i).isSelect = false;
                    }
                    brands.get(position).isSelect = true;
                    BrandAdapter.this.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemClick(v, brands.get(position));
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BrandViewHolder) holder , position);
        }

        @Override
        public int getItemCount() {
            // The list must not be null here.
            return brands.size();
        }

        class BrandViewHolder extends RecyclerView.ViewHolder {

            TextView contentText;
            ImageView selectIcon;

            public BrandViewHolder(View itemView) {
                super(itemView);
                contentText = (TextView) itemView.findViewById(R.id.tv_content);
                selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            }
        }
    }

    /**
     * Callback that receives the Brands of the tapped row.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Brands brand);
    }
}
