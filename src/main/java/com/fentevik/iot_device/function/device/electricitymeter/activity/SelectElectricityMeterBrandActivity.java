/*
 * Loads a list of electricity meter brands, or the models of one brand, from the server and
 * returns the tapped entry to the calling screen. loadData reads the intent, chooses the mode from
 * the type extra and starts the matching POST request. Each callback sets the inherited state
 * field and then calls resetLayoutState, which switches between the list and the placeholder
 * layout. The screen finishes with result code 103 in two cases: the user taps a row, or the
 * search screen returns non-null data. Model mode needs a brand extra, because that brand's
 * brand_id is the request parameter.
 */
package com.fentevik.iot_device.function.device.electricitymeter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.activity.device.airdevice.AddAirBrandActivity;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.function.device.electricitymeter.adapter.ElectricityModelAdapter;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityBrandRespBean;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityModelRespBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.view.FlowLayout;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectElectricityMeterBrandActivity extends BaseActivity {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_right)
    TextView tv_right;
    @ViewInject(R.id.ll_search)
    LinearLayout ll_search;
    @ViewInject(R.id.recyclerView)
    RecyclerView mRecyclerView;
    /**
     * A new adapter is built on every successful brand response and replaces the RecyclerView's
     * current adapter.
     */
    private MyAdapter myAdapter;

    // 回显
    private ElectricityBrandRespBean.DataBean brands;
    /**
     * This is the model passed in by the caller. Once the model list loads, the entry with the
     * same model_id is flagged isSelect.
     */
    private ElectricityModelRespBean.DataBean model;

    // 数据为空时的布局
    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout list_nodata_rl;
    @ViewInject(R.id.air_nodata_iv)
    ImageView iv_no_data;
    @ViewInject(R.id.tv_no_data)
    TextView tv_no_data;
    @ViewInject(R.id.tv_add)
    TextView tv_add;
    // 电表品牌列表
    private ArrayList<ElectricityBrandRespBean.DataBean> brandList;
    // 电表型号列表
    private ArrayList<ElectricityModelRespBean.DataBean> modelList;


    @ViewInject(R.id.flowLayout)
    FlowLayout mFlowLayout;

    // 电表型号适配器
    private ElectricityModelAdapter mElectricityModelAdapter;


    /**
     * Read from the type extra, which defaults to 1, so a caller that sends no type gets brand
     * mode. The value is also copied into every result intent.
     */
    private int mType;// 1：品牌，其他：型号

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_electricitybrandmodel;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        tv_right.setVisibility(View.GONE);
        // Must run before the mode check, because mType, brands and model are only assigned there.
        getIntentParams();
        if (mType == 1) {
            //品牌
            tv_title.setText(getString(R.string.brand));
            getElectricityMeterBrands();
        } else {
            //型号
            tv_title.setText(getString(R.string.model));
            // Uses the brand_id of the brand passed in, so model mode depends on the caller having
            // sent the brand extra.
            getElectricityMeterModels(brands.brand_id);
        }
        // setHasFixedSize tells RecyclerView that adapter changes will not change the view's own
        // size, so it can skip a relayout.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);
    }

    @Override
    protected void initViewListener() {
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        ll_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // This uses request code 100, but onActivityResult only acts on 101, so this
                // screen does not react to that result.
                startActivityForResult(new Intent(getApplicationContext(), AddAirBrandActivity.class), 100);
                break;
            case R.id.ll_search:
                // The search screen gets the list loaded so far, under a key and search_type that
                // depend on the mode (109 for brands, 110 for models). The list is still null if
                // no fetch has succeeded.
                if (mType == 1) {
                    Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                    intent.putExtra("search_type", 109);
                    intent.putExtra("electricityBrandList", brandList);
                    startActivityForResult(intent, 101);
                } else {
                    Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                    intent.putExtra("search_type", 110);
                    intent.putExtra("electricityModelList", modelList);
                    startActivityForResult(intent, 101);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-null search result is passed straight on to this activity's caller with code 103,
        // and the screen then closes. A search that returns null data leaves this screen open.
        if (requestCode == 101) {
            //搜索界面返回
            if (data != null) {
                setResult(103, data);
                finish();
            }
        }
    }

    /**
     * 获取电表品牌
     */
    private void getElectricityMeterBrands() {
        // The request tag names the call. Brands are requested with no parameters.
        HttpHelper.postRequestWithTag(getApplicationContext(), "getElectricityMeterBrands",
                ApiEndpoints.baseUrl + ApiEndpoints.electricityBrand, null, 1, new HttpCallBackListener() {
                    @Override
                    public void success(int returnCode, String response) {
                        LogUtils.i("getElectricityMeterBrands response:" + response);
                        ElectricityBrandRespBean brandRespBean =
                                JSON.parseObject(response, ElectricityBrandRespBean.class);
                        // A null response or a null data list counts as no data (state 1). A
                        // non-null but empty list takes the success branch and shows an empty
                        // list, not the placeholder.
                        if (brandRespBean != null && brandRespBean.data != null) {
                            // state must be set before resetLayoutState, because that method only
                            // reads it.
                            state = 0;
                            resetLayoutState();

                            brandList = brandRespBean.data;

                            myAdapter = new MyAdapter(brandList, getApplicationContext());
                            myAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                                @Override
                                public void onItemClick(View view, ElectricityBrandRespBean.DataBean data) {
                                    Intent intent = new Intent();
                                    // The result carries the mode and the chosen brand bean as a
                                    // Serializable extra under "brand". It uses result code 103,
                                    // the same as search results, so the caller handles both the
                                    // same way.
                                    intent.putExtra("type", mType);
                                    intent.putExtra("brand", data);
                                    setResult(103, intent);
                                    finish();
                                }
                            });
                            mRecyclerView.setAdapter(myAdapter);
                        } else {
                            state = 1;
                            resetLayoutState();
                        }
                    }

                    @Override
                    public void error(int returnCode) {
                        // An error with a return code shows the same no-data placeholder as a
                        // missing data list. Only failure shows the network-error variant.
                        state = 1;
                        resetLayoutState();
                    }

                    @Override
                    public void failure() {
                        state = 2;
                        resetLayoutState();
                    }
                });
    }

    /**
     * 获取电表型号
     */
    private void getElectricityMeterModels(String brandId) {
        Map<String, String> param = new HashMap<>();
        // brand_id is the only parameter sent.
        param.put("brand_id", brandId);
        HttpHelper.postRequestWithTag(getApplicationContext(), "getElectricityMeterModels",
                ApiEndpoints.baseUrl + ApiEndpoints.electricityModel, param, 1, new HttpCallBackListener() {
                    @Override
                    public void success(int returnCode, String response) {
                        ElectricityModelRespBean modelRespBean =
                                JSON.parseObject(response, ElectricityModelRespBean.class);
                        if (modelRespBean != null && modelRespBean.data != null) {
                            state = 0;
                            resetLayoutState();

                            modelList = modelRespBean.data;

                            // Example: the caller passed model_id "A2" and the list holds A1, A2,
                            // A3. Only A2 gets isSelect = true. The loop stops at the first match,
                            // so a later duplicate id stays unflagged. The flag is set before the
                            // list goes into the adapter.
                            if (modelList != null && model != null) {
                                for (int i = 0; i < modelList.size(); i++) {
                                    if (modelList.get(i).model_id.equals(model.model_id)) {
                                        modelList.get(i).isSelect = true;
                                        break;
                                    }
                                }
                            }

                            mElectricityModelAdapter = new ElectricityModelAdapter(modelList, getApplicationContext());
                            mElectricityModelAdapter.setOnItemClickListener(new ElectricityModelAdapter
                                    .OnRecyclerViewItemClickListener() {
                                @Override
                                public void onItemClick(View view, ElectricityModelRespBean.DataBean modelBean) {
                                    Intent intent = new Intent();
                                    intent.putExtra("type", mType);
                                    // The chosen model bean goes under "model", alongside the same
                                    // type value the screen was opened with.
                                    intent.putExtra("model", modelBean);
                                    setResult(103, intent);
                                    finish();
                                }
                            });
                            mRecyclerView.setAdapter(mElectricityModelAdapter);
                        } else {
                            state = 1;
                            resetLayoutState();
                        }
                    }

                    @Override
                    public void error(int returnCode) {
                        state = 1;
                        resetLayoutState();
                    }

                    @Override
                    public void failure() {
                        state = 2;
                        resetLayoutState();
                    }
                });
    }

    private void getIntentParams() {
        // Both extras are optional at this point; a missing one leaves its field null.
        brands = (ElectricityBrandRespBean.DataBean) getIntent().getSerializableExtra("brand");
        model = (ElectricityModelRespBean.DataBean) getIntent().getSerializableExtra("model");
        mType = getIntent().getIntExtra("type", 1);//1：品牌 其他：型号
    }

    /**
     * Maps state to views: 0 shows the list, 1 shows the no-data image and text, and 2 shows the
     * network image, its message and the reload label on tv_add. Any other value changes nothing.
     * Case 1 leaves tv_add's text as it was.
     */
    private void resetLayoutState() {
        switch (state) {
            case 0:
                list_nodata_rl.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                break;
            case 1:
                mRecyclerView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_order_data);
                String content = getString(R.string.no_data);
                tv_no_data.setText(content);
                break;
            case 2:
                mRecyclerView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_net);
                tv_no_data.setText(getString(R.string.net_wrong));
                tv_add.setText(getString(R.string.load_aging));
                break;
            default:
                break;
        }
    }

    //define interface
    public interface OnRecyclerViewItemClickListener {
        /**
         * Receives the brand bean of the tapped row. Here the activity implements it to return
         * that brand and finish.
         */
        void onItemClick(View view, ElectricityBrandRespBean.DataBean data);
    }

    /**
     * 内部类实现RecyclerView配置器
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> implements View.OnClickListener {
        /**
         * Holds the very list object passed in, not a copy. The isSelect writes below therefore
         * land in the same beans held by brandList.
         */
        private List<ElectricityBrandRespBean.DataBean> mDatas;
        private Context mContext;

        public MyAdapter(List<ElectricityBrandRespBean.DataBean> list, Context context) {
            mDatas = list;
            mContext = context;
        }


        @Override
        public void onClick(View v) {
            //注意这里使用getTag方法获取数据
            if (mOnItemClickListener != null) {
                // The clicked view's tag must hold a brand DataBean, because it is cast without a
                // check.
                mOnItemClickListener.onItemClick(v, (ElectricityBrandRespBean.DataBean) v.getTag());
            }
        }

        private OnRecyclerViewItemClickListener mOnItemClickListener = null;

        //setter
        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }


        /**
         * Swaps the list reference and redraws every row, as no finer-grained change notice is
         * given.
         */
        public void setLists(List<ElectricityBrandRespBean.DataBean> list) {
            mDatas = list;
            notifyDataSetChanged();
        }

        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v =
                    LayoutInflater.from(mContext).inflate(R.layout.item_select_airbrand, parent, false);
            MyViewHolder myHolder = new MyViewHolder(v);
            return myHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // The name is read at getAdapterPosition(), while the icon and click handling below
            // use the bound position.
            holder.name.setText(mDatas.get(holder.getAdapterPosition()).brand_name);
            // The check icon follows the brand passed in through the intent, compared by brand_id,
            // and not the isSelect flag. Example: if the caller sent brand_id "7", only the row
            // with brand_id "7" shows icon_select_select, whichever row was tapped last.
            if (brands != null && mDatas.get(position) != null && mDatas.get(position).brand_id.equals(brands.brand_id)) {
                holder.iv_select.setImageResource(R.mipmap.icon_select_select);
            } else {
                holder.iv_select.setImageResource(R.mipmap.icon_default_cicle);
            }
            // A new listener is set on each bind and captures that bind's position. It clears
            // isSelect on every bean, sets it on this row, refreshes the list, and then forwards
            // the bean to the activity's listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    for (int i = 0; i < mDatas.size(); i++) {
                        mDatas.get(i).isSelect = false;
                    }
                    mDatas.get(position).isSelect = true;
                    MyAdapter.this.notifyDataSetChanged();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, mDatas.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of throwing.
            return mDatas == null ? 0 : mDatas.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            ImageView iv_select;

            public MyViewHolder(View itemView) {
                super(itemView);
                // Both views are looked up once per holder in the inflated item_select_airbrand
                // row, so binds reuse them.
                name = (TextView) itemView.findViewById(R.id.tv_content);
                iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
            }
        }
    }
}
