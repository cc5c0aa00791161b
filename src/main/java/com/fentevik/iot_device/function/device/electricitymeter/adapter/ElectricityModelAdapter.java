/*
 * Binds electricity meter models to a RecyclerView, one row per model, with the model name and an
 * icon drawn from the item's isSelect flag. The selection lives only in those flags on the list
 * passed in, which is changed in place. After a tap the flags are rewritten, every row is redrawn,
 * and then the listener is told, if one has been set.
 */
package com.fentevik.iot_device.function.device.electricitymeter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityModelRespBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * Electricity meter models to pick one of, in the row of the brand list beside it. The tapped
 * model becomes the only one marked and goes to the listener.
 */
public class ElectricityModelAdapter extends RecyclerView.Adapter<ElectricityModelAdapter.ModelViewHolder> {
    private List<ElectricityModelRespBean.DataBean> mDatas;
    private Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public ElectricityModelAdapter(List<ElectricityModelRespBean.DataBean> list, Context context) {
        mDatas = list;
        mContext = context;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the air brand row layout, which supplies the tv_content and iv_select views the
        // holder injects.
        return new ModelViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_select_airbrand, parent, false));
    }

    @Override
    public void onBindViewHolder(ModelViewHolder holder, final int position) {
        final ElectricityModelRespBean.DataBean model = mDatas.get(position);
        holder.name.setText(model.model_name);
        // Both icons are set explicitly because a recycled holder still shows the previous row's
        // image.
        holder.selectIcon.setImageResource(model.isSelect ? R.mipmap.icon_select_select : R.mipmap.icon_default_cicle);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares by reference, so equal-looking models are never both set. With models
                // A, B and C and a tap on B, only B ends up true.
                for (ElectricityModelRespBean.DataBean data : mDatas) {
                    data.isSelect = data == model;
                }
                // Redraws all rows because the previously marked row, wherever it is, must lose
                // its icon.
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, model);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    public class ModelViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_content)
        private TextView name;
        @ViewInject(R.id.iv_select)
        private ImageView selectIcon;

        public ModelViewHolder(View itemView) {
            super(itemView);
            // Injects from the row view into this holder, so name and selectIcon are filled before
            // the first bind.
            ViewUtils.inject(this, itemView);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, ElectricityModelRespBean.DataBean data);
    }
}
