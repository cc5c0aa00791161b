/*
 * Lets the user pick an air compressor model from two sources and returns the choice to the
 * calling screen as an "airModel" extra with result code 103. The built-in models arrive through
 * the starting intent and are listed in a RecyclerView. Custom models are LitePal rows of
 * AirModelSupport, shown as removable chips in a FlowLayout. Tapping a list row or a chip, adding
 * a model in AddAirModelActivity, or picking one in SearchActivity each ends the same way, with
 * setResult(103) followed by finish(). loadData must call loadIntentExtras before building the
 * adapter, because the adapter takes the airModels reference that call assigns.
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
import com.fentevik.iot_device.bean.airdevice.AirModelSupport;
import com.fentevik.iot_device.bean.airdevice.AirModleBean;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.utils.DensityUtils;
import com.fentevik.iot_device.view.FlowLayout;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

/**
 * 选择型号
 */
public class SelectAirModelActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.iv_back)
    ImageView backIcon;
    @ViewInject(R.id.tv_right)
    TextView rightView;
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
     * Built-in models received through the "airModelList" extra. The adapter and the search screen
     * both get this same list, and rows whose model_id matches selectedModel have isSelect set to
     * true.
     */
    private ArrayList<AirModleBean.AirModle> airModels;
    /**
     * The model the caller marked as current. A nonzero model_id marks a built-in list row, while
     * model_id 0 with a non-empty name highlights the custom chip that has the same name.
     */
    private AirModleBean.AirModle selectedModel;

    private SQLiteDatabase db;
    private int maxModels = 10; // 最多存储的型号数量

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_airbrand;
    }

    @Override
    protected void loadData() {
        titleView.setText(getResources().getString(R.string.model));
        rightView.setText(getResources().getString(R.string.add_model));

        myTitleView.setText(getResources().getString(R.string.my_model));
        sysTitleView.setText(getResources().getString(R.string.default_model));

        // Must run before the adapter below is created, because ModelAdapter keeps the airModels
        // reference assigned here and reads the isSelect flags set here.
        loadIntentExtras();
        loadSavedModels();

        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayout);
        recyclerView.setHasFixedSize(true);
        // The adapter shares the airModels list rather than a copy, so row taps change isSelect on
        // these same objects.
        ModelAdapter adapter = new ModelAdapter(airModels, this);
        // A row tap returns the tapped built-in model, including its model_id, to the caller.
        adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, AirModleBean.AirModle data) {
                Intent intent = new Intent();
                intent.putExtra("airModel", data);
                setResult(103, intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebuilds the custom-model chips from scratch on each call, so it also serves as the refresh
     * after a delete. Each chip returns a new AirModle built from its row's model_id and
     * model_name. The whole "my models" section is hidden when no rows are found.
     */
    private void loadSavedModels() {
        // 加载最近的型号
        db = Connector.getDatabase();
        final List<AirModelSupport> supports = DataSupport.findAll(AirModelSupport.class);

        // 倒序显示
        Collections.reverse(supports);

        // Existing chips are removed first so that repeated calls do not stack duplicates.
        flowLayout.removeAllViews();
        flowLayout.relayoutToAlign();
        if (supports == null || supports.size() == 0) {
            myBrandLayout.setVisibility(View.GONE);
        } else {
            int size = supports.size();
            for (int i = 0; i < size; i++) {
                // The loop stops at the first null entry, so no chips are made for any rows after
                // it.
                if (supports.get(i) == null) {
                    break;
                }

                final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_custom_brand, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_content);
                ImageView deleteIv = (ImageView) view.findViewById(R.id.iv_delete);
                textView.setText(supports.get(i).model_name);
                if (selectedModel != null && !TextUtils.isEmpty(selectedModel.model_name)) {
                    // Only a selection with model_id 0 is matched here, and the match is by name.
                    // A nonzero id is matched against the built-in list in loadIntentExtras
                    // instead.
                    if (selectedModel.model_id == 0 && selectedModel.model_name.equals(supports.get(i).model_name)) {
                        view.setBackgroundResource(R.drawable.bg_login_button);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        deleteIv.setImageResource(R.mipmap.icon_delete_white);
                    }
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = DensityUtils.dp2px(getApplicationContext(), 5.0F);
                flowLayout.addView(view, params);

                // Final copy of i so that both anonymous listeners read this chip's own row from
                // the final supports list.
                final int position = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AirModleBean.AirModle model = new AirModleBean.AirModle();
                        model.model_id = supports.get(position).model_id;
                        model.model_name = supports.get(position).model_name;
                        Intent intent = new Intent();
                        intent.putExtra("airModel", model);
                        setResult(103, intent);
                        finish();
                    }
                });
                deleteIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the stored row, then rebuilds the whole strip so the remaining
                        // chips and their captured positions match the new list.
                        supports.get(position).delete();
                        loadSavedModels();
                    }
                });
            }

            myBrandLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViewListener() {
        // All three views route to onClick below, which branches on the view id.
        backIcon.setOnClickListener(this);
        rightView.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_search:
                // 搜索
                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                // Type 107 and the built-in list go to SearchActivity. Whatever intent it returns
                // under request 101 is forwarded unchanged as this screen's result.
                intent.putExtra("search_type", 107);
                intent.putExtra("airModelList", airModels);
                startActivityForResult(intent, 101);
                break;
            case R.id.tv_right:
                // 添加型号
                startActivityForResult(new Intent(getApplicationContext(), AddAirModelActivity.class), 100);
                break;
            default:
                break;
        }
    }

    /**
     * Reads both extras and marks every built-in row whose model_id equals the selected model's
     * id. A missing selection or a model_id of 0 skips the marking, which leaves name highlighting
     * in loadSavedModels as the only match.
     */
    private void loadIntentExtras() {
        airModels = (ArrayList<AirModleBean.AirModle>) getIntent().getSerializableExtra("airModelList");
        selectedModel = (AirModleBean.AirModle) getIntent().getSerializableExtra("airModel");

        if (selectedModel == null || selectedModel.model_id == 0) {
            return;
        }

        // 遍历匹配将子项置为选中
        for (int i = 0; i < airModels.size(); i++) {
            if (selectedModel.model_id == airModels.get(i).model_id) {
                airModels.get(i).isSelect = true;
            }
        }
    }

    /**
     * Branches only on requestCode and ignores resultCode, so any non-null data returned from the
     * add or search screen ends this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            if (data != null) {
                boolean isRepeat = false;
                AirModleBean.AirModle model = null;
                for (AirModleBean.AirModle tempModel : airModels) {
                    // A typed name equal to a built-in model name reuses that built-in entry, with
                    // its id, instead of saving a custom row. The toast is shown after finish() is
                    // requested.
                    if (tempModel.model_name.equals(data.getStringExtra("content"))) {
                        // 如果系统型号中有该项
                        model = tempModel;
                        isRepeat = true;
                        break;
                    }
                }

                if (isRepeat) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("airModel", model);
                    setResult(103, intent1);
                    finish();
                    Toast.makeText(getApplicationContext(), R.string.model_exist, Toast.LENGTH_SHORT).show();
                    return;
                }

                // 保存为自定义型号
                List<AirModelSupport> modelSupports = DataSupport.findAll(AirModelSupport.class);
                if (modelSupports != null && modelSupports.size() != 0) {
                    boolean isSameWithCustom = false;
                    for (AirModelSupport modelSupport : modelSupports) {
                        // A custom row with the same name is deleted so that the save below
                        // re-adds it as the last row. In that case nothing is trimmed, because the
                        // count stays the same.
                        if (modelSupport.model_name.equals(data.getStringExtra("content"))) {
                            modelSupport.delete();
                            isSameWithCustom = true;
                            break;
                        }
                    }

                    // Without a duplicate, the oldest rows are trimmed so that at most maxModels
                    // remain after the save.
                    if (!isSameWithCustom) {
                        // Worked example with maxModels 10: 12 rows give i = 0..2, so three are
                        // deleted, 9 remain, and the save makes 10. 10 rows delete one. 5 rows
                        // give a negative bound and delete none. Index 0 is the first row findAll
                        // returned, which is the opposite end from the chips shown first.
                        for (int i = 0; i <= modelSupports.size() - maxModels; i++) {
                            modelSupports.get(i).delete();
                        }
                    }
                }

                // The new custom row stores only model_name, and the returned AirModle likewise
                // sets only the name.
                AirModelSupport support = new AirModelSupport();
                support.model_name = data.getStringExtra("content");
                support.save();

                AirModleBean.AirModle airModle = new AirModleBean.AirModle();
                airModle.model_name = data.getStringExtra("content");

                Intent intent2 = new Intent();
                intent2.putExtra("airModel", airModle);
                setResult(103, intent2);
                finish();
            }
        } else if (requestCode == 101) {
            if (data != null) {
                setResult(103, data);
                finish();
            }
        }
    }

    /**
     * Shows the built-in models with a radio-style icon driven by each model's isSelect flag.
     * Tapping a row moves the flag to that row, redraws, and then calls the listener.
     */
    public class ModelAdapter extends RecyclerView.Adapter<ModelAdapter.ModelViewHolder> implements View.OnClickListener {
        private List<AirModleBean.AirModle> models;
        private Context context;

        private OnRecyclerViewItemClickListener listener = null;

        public ModelAdapter(List<AirModleBean.AirModle> datas, Context context) {
            this.models = datas;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, (AirModleBean.AirModle) v.getTag());
            }
        }

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Replaces the backing list and redraws every row.
         */
        public void setModels(List<AirModleBean.AirModle> homeList) {
            this.models = homeList;
            notifyDataSetChanged();
        }

        @Override
        public ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_select_airbrand, parent, false);
            return new ModelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ModelViewHolder holder, final int position) {
            holder.contentView.setText(models.get(holder.getAdapterPosition()).model_name);

            if (models.get(position).isSelect) {
                holder.selectIcon.setImageResource(R.mipmap.icon_select_select);
            } else {
                holder.selectIcon.setImageResource(R.mipmap.icon_default_cicle);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears every flag before setting the tapped one, so only one row shows as
                    // selected after the redraw.
                    for (int i = 0; i < models.size(); i++) {
                        models.get(i).isSelect = false;
                    }
                    models.get(position).isSelect = true;
                    notifyDataSetChanged();

                    if (listener != null) {
                        listener.onItemClick(view, models.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        class ModelViewHolder extends RecyclerView.ViewHolder {
            TextView contentView;
            ImageView selectIcon;

            public ModelViewHolder(View itemView) {
                super(itemView);
                this.contentView = (TextView) itemView.findViewById(R.id.tv_content);
                this.selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            }
        }
    }

    /**
     * Callback the activity hands to ModelAdapter. It receives the tapped model together with the
     * clicked view.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, AirModleBean.AirModle data);
    }
}
