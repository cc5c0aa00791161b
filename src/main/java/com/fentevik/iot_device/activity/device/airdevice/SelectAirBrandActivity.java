/*
 * Lets the user pick an air-device brand from a list passed in by the caller, or add a custom one,
 * and returns the choice under the "brand" extra with result code 100. loadBrandSelection reads
 * the incoming list and marks the earlier choice; the RecyclerView adapter renders the list, and a
 * tap returns that entry at once. The add view opens AddAirBrandActivity (request 100) and the
 * search bar opens SearchActivity (request 101). For an added name, onActivityResult either
 * returns a built-in brand with the same name, or stores the name as an AirBrandSupport record in
 * the LitePal database and returns it. loadCustomBrands draws stored custom brands as deletable
 * chips in the flow layout.
 */
package com.fentevik.iot_device.activity.device.airdevice;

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
import com.fentevik.iot_device.bean.AddAirDeviceBean;
import com.fentevik.iot_device.bean.airdevice.AirBrandSupport;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.utils.DensityUtils;
import com.fentevik.iot_device.view.FlowLayout;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class SelectAirBrandActivity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    ImageView backButton;
    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.tv_right)
    TextView rightButton;
    @ViewInject(R.id.ll_search)
    LinearLayout searchLayout;
    @ViewInject(R.id.tv_my_title)
    TextView myTitleView;
    @ViewInject(R.id.tv_sys_title)
    TextView sysTitleView;
    @ViewInject(R.id.ll_myBrand)
    LinearLayout myBrandLayout;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.flowLayout)
    FlowLayout flowLayout;

    /**
     * Supplied by the caller as the "brandList" extra; loadBrandSelection and the adapter change
     * the isSelect flags of its entries in place.
     */
    private ArrayList<AddAirDeviceBean.AddFlowDevice.Brands> brandList;
    /**
     * The caller's current choice from the "brands" extra; used to pre-mark the list and to
     * highlight a matching custom chip.
     */
    private AddAirDeviceBean.AddFlowDevice.Brands selectedBrand;
    private SQLiteDatabase database;
    /**
     * Target record count for the trimming loop in onActivityResult.
     */
    private int maxBrandCount = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_airbrand;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        titleView.setText(getResources().getString(R.string.brand));
        rightButton.setText(getResources().getString(R.string.add_brand));
        myTitleView.setText(getResources().getString(R.string.my_brand));
        sysTitleView.setText(getResources().getString(R.string.default_brand));
        // The custom-brand section starts hidden; loadCustomBrands makes it visible when records
        // exist.
        myTitleView.setVisibility(View.GONE);
        myBrandLayout.setVisibility(View.GONE);
        // When "no_diy" is true the add-brand view is hidden, leaving only built-in brands and
        // search.
        if(getIntent().getBooleanExtra("no_diy",false)){
            rightButton.setVisibility(View.GONE);
        }else{
            rightButton.setVisibility(View.VISIBLE);
        }
        // Must run before the adapter is built, because it assigns brandList, which the adapter
        // then holds by reference.
        loadBrandSelection();
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        SelectAirBrandActivity.BrandAdapter brandAdapter=new SelectAirBrandActivity.BrandAdapter(brandList,this);
        // A tap returns the tapped entry under "brand" with result code 100, not RESULT_OK, and
        // closes the screen.
        brandAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, AddAirDeviceBean.AddFlowDevice.Brands data) {
                Intent dataIntent = new Intent();
                dataIntent.putExtra("brand",data);
                setResult(100,dataIntent);
                finish();
            }
        });
        recyclerView.setAdapter(brandAdapter);
    }
    private void loadCustomBrands() {
        database= Connector.getDatabase();
        final List<AirBrandSupport> customBrands = DataSupport.findAll(AirBrandSupport.class);
        // Chips appear in the reverse of findAll's order, while the trimming in onActivityResult
        // deletes from the front of the unreversed order.
        Collections.reverse(customBrands);
        // Every chip is removed first, because the method reruns after each delete and rebuilds
        // the whole layout.
        flowLayout.removeAllViews();
        if (customBrands != null && customBrands.size() != 0) {
            for (int i = 0; i < customBrands.size(); i++) {
                // A null entry ends the loop, so no entry after it is drawn.
                if (customBrands.get(i) == null) {
                    break;
                }
                View viewGroup = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_custom_brand, null);
                TextView content = (TextView) viewGroup.findViewById(R.id.tv_content);
                ImageView delete = (ImageView) viewGroup.findViewById(R.id.iv_delete);
                content.setText(customBrands.get(i).brand_name);
                // A chip is highlighted only when the current selection has brand_id 151, the id
                // that custom records are saved with, and the same name as this record.
                if (selectedBrand != null && !TextUtils.isEmpty(selectedBrand.brand_name) && selectedBrand.brand_id == 151
                        && selectedBrand.brand_name.equals(customBrands.get(i).brand_name)) {
                    viewGroup.setBackgroundResource(R.drawable.bg_login_button);
                    content.setTextColor(getResources().getColor(R.color.white));
                    delete.setImageResource(R.mipmap.icon_delete_white);
                }
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout.LayoutParams) layoutParams).rightMargin = DensityUtils.dp2px(getApplicationContext(), 5.0F);
                flowLayout.addView(viewGroup, layoutParams);
                // Anonymous listeners can only capture effectively final locals, so i is copied.
                final int index=i;
                viewGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The tapped record is converted to the Brands type that callers read,
                        // marked type 1, and returned the same way as a list pick.
                        AddAirDeviceBean.AddFlowDevice.Brands brandBean=new AddAirDeviceBean.AddFlowDevice.Brands();
                        brandBean.brand_id=customBrands.get(index).brand_id;
                        brandBean.brand_name=customBrands.get(index).brand_name;
                        brandBean.type=1;
                        Intent intent = new Intent();
                        intent.putExtra("brand",brandBean);
                        setResult(100, intent);
                        finish();

                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the database record, then redraws from a fresh query; this also
                        // hides the section once no records remain.
                        customBrands.get(index).delete();
                        loadCustomBrands();

                    }
                });
            }
            myBrandLayout.setVisibility(View.VISIBLE);

        }else{
            myBrandLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initViewListener() {
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                Intent intent=new Intent(getApplicationContext(),AddAirBrandActivity.class);
                // Request code 100 sends the typed name to the add branch of onActivityResult.
                startActivityForResult(intent,100);
                break;
            case R.id.ll_search:
                Intent intent2=new Intent(getApplicationContext(), SearchActivity.class);
                // Search receives the full built-in list, and its result is passed straight
                // through by the 101 branch.
                intent2.putExtra("search_type", 106);
                intent2.putExtra("airBrandList",brandList);
                startActivityForResult(intent2,101);
                break;
        }
    }
    private void loadBrandSelection() {
        brandList = (ArrayList) getIntent().getSerializableExtra("brandList");
        selectedBrand = (AddAirDeviceBean.AddFlowDevice.Brands) getIntent().getSerializableExtra("brands");
        // A brand_id of 0 counts as no earlier choice, so nothing is pre-marked.
        if (selectedBrand != null && selectedBrand.brand_id != 0) {
                for (int i = 0; i < brandList.size(); i++) {
                    // When the earlier choice was custom (type 1), entries with id 151 are
                    // skipped; every other entry with a matching id is marked. For example, a
                    // choice of id 151 with type 1 marks nothing, and a choice of id 12 with type
                    // 0 marks each entry with id 12.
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
        // resultCode is not checked. data is null when the add screen closes without setResult, so
        // only a confirmed name gets past this test.
        if(requestCode==100){
            if(data!=null){
                // 内置品牌有相同的
                boolean isSameWithSystem = false;
                AddAirDeviceBean.AddFlowDevice.Brands theSameBrand = null;
                // If the name exactly equals a built-in brand name (case-sensitive), that built-in
                // entry is returned and no custom record is created.
                for (AddAirDeviceBean.AddFlowDevice.Brands brand : brandList) {
                    if (brand.brand_name.equals(data.getStringExtra(AddAirBrandActivity.EXTRA_CONTENT))) {
                        isSameWithSystem = true;
                        theSameBrand = brand;
                        break;
                    }
                }

                if(isSameWithSystem){
                    Intent intent = new Intent();
                    intent.putExtra("brand",theSameBrand);
                    setResult(100, intent);
                    finish();
                    // The toast uses the application context, so it still shows after finish().
                    Toast.makeText(getApplicationContext(), R.string.brand_exist,Toast.LENGTH_SHORT).show();
                    return;
                }

                // 添加之前检查有没有相同
                final List<AirBrandSupport> customBrands_check = DataSupport.findAll(AirBrandSupport.class);
                // For a duplicate custom name, the old record is deleted and saved again below, so
                // the name is stored only once.
                if (customBrands_check != null && customBrands_check.size() != 0) {
                    boolean isSameWithCustom = false;
                    for (AirBrandSupport brands : customBrands_check) {
                        if (brands.brand_name.equals(data.getStringExtra(AddAirBrandActivity.EXTRA_CONTENT))) {
                            brands.delete();
                            isSameWithCustom = true;
                            break;
                        }
                    }
                    if (!isSameWithCustom) {
                        // Without a duplicate, this deletes indices 0 through size minus
                        // maxBrandCount. With 12 stored, i runs 0..2 and deletes 3, leaving 9, and
                        // the save below makes 10. With 9 stored the bound is -1, so nothing is
                        // deleted.
                        for (int i = 0; i <= customBrands_check.size() - maxBrandCount; i++) {
                            customBrands_check.get(i).delete();
                        }
                    }
                }

                // 保存新品牌
                AirBrandSupport customBrand = new AirBrandSupport();
                // Custom brands are saved with brand_id 151 and type 1, the values that
                // loadBrandSelection and loadCustomBrands test for.
                customBrand.brand_name = data.getStringExtra(AddAirBrandActivity.EXTRA_CONTENT);
                customBrand.brand_id = 151;
                customBrand.type=1;
                customBrand.save();

                // The same values go back as a Brands object, because callers read "brand" as that
                // type and not as the database class.
                AddAirDeviceBean.AddFlowDevice.Brands brands=new AddAirDeviceBean.AddFlowDevice.Brands();
                brands.brand_name=data.getStringExtra(AddAirBrandActivity.EXTRA_CONTENT);
                brands.brand_id = 151;
                brands.type=1;
                Intent intent = new Intent();
                intent.putExtra("brand", brands);
                setResult(100, intent);
                finish();
            }
        }else if(requestCode==101){
            if(data!=null){
                // The search screen's intent is forwarded unchanged under result code 100.
                setResult(100,data);
                finish();
            }
        }
    }
    /**
     * Renders the brand list: each row shows its name and a selected or unselected icon, chosen
     * from isSelect.
     */
    public class BrandAdapter extends RecyclerView.Adapter implements View.OnClickListener{
        private SelectAirBrandActivity.OnRecyclerViewItemClickListener itemClickListener=null;
        private List<AddAirDeviceBean.AddFlowDevice.Brands> data;
        private Context context;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because every holder comes from createBrandViewHolder.
            bindBrandViewHolder((SelectAirBrandActivity.BrandAdapter.BrandViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createBrandViewHolder(parent, viewType);
        }

        public BrandAdapter(List<AddAirDeviceBean.AddFlowDevice.Brands> data, Context context) {
            this.data=data;
            this.context=context;
        }
        @Override
        public void onClick(View v) {
            // Forwards whatever Brands object is stored in the view's tag; the rows bound below
            // use their own listener instead.
            if(itemClickListener!=null){
                itemClickListener.onItemClick(v,(AddAirDeviceBean.AddFlowDevice.Brands)v.getTag());
            }
        }
        public void setOnItemClickListener(SelectAirBrandActivity.OnRecyclerViewItemClickListener itemClickListener){
            this.itemClickListener=itemClickListener;
        }
        public void setBrands(List<AddAirDeviceBean.AddFlowDevice.Brands> brands){
            // Replaces the list reference and redraws every row.
            this.data=brands;
            notifyDataSetChanged();
        }
        public SelectAirBrandActivity.BrandAdapter.BrandViewHolder createBrandViewHolder(ViewGroup parent, int viewType) {
            View view =LayoutInflater.from(context).inflate(R.layout.item_select_airbrand,parent,false);
            SelectAirBrandActivity.BrandAdapter.BrandViewHolder viewHolder=new SelectAirBrandActivity.BrandAdapter.BrandViewHolder(view);
            return viewHolder;
        }
        public void bindBrandViewHolder(SelectAirBrandActivity.BrandAdapter.BrandViewHolder holder, final int position) {
            holder.nameView.setText(data.get(holder.getAdapterPosition()).brand_name);
            if(data.get(position).isSelect){
                holder.selectView.setImageResource(R.mipmap.icon_select_select);
            }else{
                holder.selectView.setImageResource(R.mipmap.icon_default_cicle);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every flag and marks only the tapped row, so one row shows as
                    // selected. It then calls the listener, which in this activity returns that
                    // brand and finishes.
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).isSelect = false;
                    }
                    data.get(position).isSelect = true;
                    notifyDataSetChanged();

                    if(itemClickListener!=null){
                        itemClickListener.onItemClick(v,data.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class BrandViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            ImageView selectView;
            public BrandViewHolder(View itemView) {
                super(itemView);
                nameView=(TextView)itemView.findViewById(R.id.tv_content);
                selectView=(ImageView)itemView.findViewById(R.id.iv_select);
            }
        }
    }
    /**
     * Callback for row taps; it receives the tapped Brands entry.
     */
    public interface OnRecyclerViewItemClickListener  {
        public void onItemClick(View view,AddAirDeviceBean.AddFlowDevice.Brands data);
    }
}
