/*
 * Lets the user pick an air-device model and hands it back to the caller as an "airModel" extra
 * with result code 103. The system models come from the launching intent and are listed in a
 * RecyclerView. Models the user typed in are stored through LitePal as AirModelSupport rows and
 * shown as removable tags in a FlowLayout. loadData reads the intent before it builds the tags and
 * the adapter, because both use modelList and selectedModel. Replies from the add screen (request
 * 100) and the search screen (request 101) are handled in onActivityResult. That method either
 * returns a matching system model, or records the typed name in a history capped at maxHistory
 * rows.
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
import com.fentevik.iot_device.bean.airdevice.AirModelSupport;
import com.fentevik.iot_device.bean.airdevice.AirModleBean.AirModle;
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

public class SelectAirModelActivity extends BaseActivity {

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
     * System models from the "airModelList" extra. The adapter, the search screen and the
     * duplicate-name check all use this same list object.
     */
    private ArrayList<AirModle> modelList;
    /**
     * The caller's current model from the "airModel" extra. It may be null. It marks the matching
     * system row and highlights a matching custom tag.
     */
    private AirModle selectedModel;
    private SQLiteDatabase database;
    /**
     * Maximum number of custom model rows kept once a new one is saved.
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
        titleText.setText(getResources().getString(R.string.model));
        rightText.setText(getResources().getString(R.string.add_model));
        myTitleText.setText(getResources().getString(R.string.my_model));
        sysTitleText.setText(getResources().getString(R.string.default_model));
        // Must run before the tags and the adapter are built, since both read what it loads.
        readIntentData();
        refreshModelTags();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        ModelAdapter modelAdapter = new ModelAdapter(modelList, this);
        // A tapped system row is returned as the very AirModle object from the list, with result
        // 103.
        modelAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, AirModle model) {
                Intent intent = new Intent();
                intent.putExtra("airModel", model);
                setResult(103, intent);
                finish();
            }
        });
        recyclerView.setAdapter(modelAdapter);
    }

    /**
     * Rebuilds every custom-model tag from storage, in the reverse of findAll order. It runs on
     * load and after each delete, so the layout is cleared before tags are added again.
     */
    private void refreshModelTags() {
        database = Connector.getDatabase();
        final List<AirModelSupport> modelSupports = DataSupport.findAll(AirModelSupport.class);
        Collections.reverse(modelSupports);
        flowLayout.removeAllViews();
        flowLayout.relayoutToAlign();
        if (modelSupports == null || modelSupports.size() == 0) {
            myBrandLayout.setVisibility(View.GONE);
        } else {
            final int size = modelSupports.size();
            for (int i = 0; i < size; i++) {
                if (modelSupports.get(i) == null) {
                    break;
                }
                final int position = i;
                View flayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_custom_brand, null);
                TextView content = (TextView) flayout.findViewById(R.id.tv_content);
                ImageView delete = (ImageView) flayout.findViewById(R.id.iv_delete);
                content.setText(modelSupports.get(i).model_name);
                // A model with id 0 is treated as custom here. Its tag is highlighted when its
                // name equals the current model's name. For example, current {0, "A"} highlights
                // tag "A", and current {5, "A"} highlights nothing.
                if (selectedModel != null && !TextUtils.isEmpty(selectedModel.model_name) && selectedModel.model_id == 0 && selectedModel.model_name.equals(modelSupports.get(i).model_name)) {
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
                        // Rebuilds an AirModle from the stored row, copying its stored id and
                        // name.
                        AirModle airModle = new AirModle();
                        airModle.model_id = modelSupports.get(position).model_id;
                        airModle.model_name = modelSupports.get(position).model_name;
                        Intent intent = new Intent();
                        intent.putExtra("airModel", airModle);
                        setResult(103, intent);
                        finish();
                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the row from storage and redraws all tags. The section is hidden
                        // when none remain.
                        modelSupports.get(position).delete();
                        refreshModelTags();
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
                startActivityForResult(new Intent(getApplicationContext(), AddAirModelActivity.class), 100);
                break;
            case R.id.ll_search:
                Intent intent1 = new Intent(getApplicationContext(), SearchActivity.class);
                // Search type 107 and the system list let the search screen search models. Its
                // reply comes back under request 101.
                intent1.putExtra("search_type", 107);
                intent1.putExtra("airModelList", modelList);
                startActivityForResult(intent1, 101);
            default:
                break;
        }
    }

    /**
     * Reads the system list and the current model, and marks rows whose id equals the current id.
     * A null current model, or one with id 0, marks nothing. Otherwise modelList must not be null.
     */
    private void readIntentData() {
        modelList = (ArrayList<AirModle>) getIntent().getSerializableExtra("airModelList");
        selectedModel = (AirModle) getIntent().getSerializableExtra("airModel");
        if (selectedModel != null && selectedModel.model_id != 0) {
            for (int i = 0; i < modelList.size(); i++) {
                if (selectedModel.model_id == modelList.get(i).model_id) {
                    modelList.get(i).isSelect = true;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (data != null) {
                boolean flag = false;
                AirModle airModle = null;
                // Searches the system list for a name equal to the typed text. airModle points at
                // the match only when flag is true.
                Iterator<AirModle> iterator = modelList.iterator();
                while (iterator.hasNext()) {
                    airModle = iterator.next();
                    if (airModle.model_name.equals(data.getStringExtra("content"))) {
                        flag = true;
                        break;
                    }
                }
                // A name already in the system list returns that system model, and a toast says it
                // exists.
                if (flag) {
                    Intent intent = new Intent();
                    intent.putExtra("airModel", airModle);
                    setResult(103, intent);
                    finish();
                    Toast.makeText(getApplicationContext(), R.string.model_exist, Toast.LENGTH_SHORT).show();
                    return;
                }
                List<AirModelSupport> modelSupports = DataSupport.findAll(AirModelSupport.class);
                if (modelSupports != null && modelSupports.size() != 0) {
                    Iterator<AirModelSupport> modelSupportIterator = modelSupports.iterator();
                    while (modelSupportIterator.hasNext()) {
                        AirModelSupport modelSupport = modelSupportIterator.next();
                        // Deletes the first stored row with the same name from storage and from
                        // the in-memory list. This keeps the size check below correct and means
                        // re-adding a name replaces it.
                        if (modelSupport.model_name.equals(data.getStringExtra("content"))) {
                            modelSupport.delete();
                            modelSupportIterator.remove();
                            break;
                        }
                    }
                    // Trims before saving, so storage holds at most maxHistory rows afterwards.
                    // For example, 10 rows with no name match: one row is deleted, leaving 9, and
                    // the save makes 10.
                    while (modelSupports.size() >= maxHistory) {
                        modelSupports.remove(0).delete();
                    }
                }
                // Only the name is set on the stored row. The tag handler later returns whatever
                // model_id the row holds.
                AirModelSupport modelSupport = new AirModelSupport();
                modelSupport.model_name = data.getStringExtra("content");
                modelSupport.save();
                // The returned model carries only the typed name.
                AirModle airModel = new AirModle();
                airModel.model_name = data.getStringExtra("content");
                Intent intent1 = new Intent();
                intent1.putExtra("airModel", airModel);
                setResult(103, intent1);
                finish();
            }
        } else if (requestCode == 101) {
            if (data != null) {
                // Search results are passed back as the search screen built them, under result
                // 103.
                setResult(103, data);
                finish();
            }
        }
    }

    /**
     * Shows each model's name with a checked or unchecked icon taken from its isSelect flag, and
     * reports taps to listener. It holds the list by reference.
     */
    public class ModelAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private List<AirModle> models;
        private Context context;
        private OnRecyclerViewItemClickListener listener = null;

        public ModelAdapter(List<AirModle> models, Context context) {
            this.models = models;
            this.context = context;
        }

        /**
         * Reports a tap with the AirModle stored as the view's tag.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, (AirModle)v.getTag());
            }
        }

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Replaces the list and redraws all rows.
         */
        public void setData(List<AirModle> models) {
            this.models = models;
            notifyDataSetChanged();
        }

        public ModelViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_select_airbrand, parent, false);
            return new ModelViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Binds the name, chooses the icon from isSelect, and installs a click handler tied to the
         * position it was bound at.
         */
        public void bindHolder(ModelViewHolder holder, final int position) {
            holder.contentText.setText(models.get(holder.getAdapterPosition()).model_name);
            if (models.get(position).isSelect) {
                holder.selectIcon.setImageResource(R.mipmap.icon_select_select);
            } else {
                holder.selectIcon.setImageResource(R.mipmap.icon_default_cicle);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every flag and then sets only the tapped one, so at most one row is
                    // checked after a tap. It redraws before calling the listener.
                    for (int i = 0; i < models.size(); i++) {
                        models.get(i).isSelect = false;
                    }
                    models.get(position).isSelect = true;
                    ModelAdapter.this.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemClick(v, models.get(position));
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ModelViewHolder) holder , position);
        }

        @Override
        public int getItemCount() {
            // The list must not be null here.
            return models.size();
        }

        class ModelViewHolder extends RecyclerView.ViewHolder {

            TextView contentText;
            ImageView selectIcon;

            public ModelViewHolder(View itemView) {
                super(itemView);
                contentText = (TextView) itemView.findViewById(R.id.tv_content);
                selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            }
        }
    }

    /**
     * Callback that receives the AirModle of the tapped row.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, AirModle model);
    }
}
