/*
 * Shows energy-saving calculation rows: a start-to-end time range, the unit energy with its unit,
 * the replacement device's power and flow, and an estimated saving, each row having a calculate
 * button. A click on the button is passed by position to the CalcListener set through
 * setCalcListener; with no listener set, clicks do nothing. Time stamps become text through
 * timeStamp2Date, which accepts either seconds or milliseconds.
 */
package com.fentevik.iot_device.adapter.energy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.energy.EnergySaveCalcBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EnergyConservationListAdapter extends BaseAdapter {
    private Context mContext;
    private List<EnergySaveCalcBean.DataBean.ListBean> mList;
    private CalcListener calcListener;

    public EnergyConservationListAdapter(Context mContext, List<EnergySaveCalcBean.DataBean.ListBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    public void update(List<EnergySaveCalcBean.DataBean.ListBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_energy_conservation, null);
            EnergyConservationViewHolder holder = new EnergyConservationViewHolder(convertView);
        }
        EnergyConservationViewHolder holder = (EnergyConservationViewHolder) convertView.getTag();
        // Passing null selects the default pattern, so a row reads as yyyy-MM-dd
        // HH:mm:ss--yyyy-MM-dd HH:mm:ss.
        holder.time.setText(timeStamp2Date(mList.get(position).start_time, null) + "--" + timeStamp2Date(mList.get(position).end_time, null));
        holder.unitEnergy.setText(mList.get(position).encon + " " + mList.get(position).encon_unit);
        // Power and flow carry fixed unit labels written here instead of units from the data.
        holder.replaceDevice.setText(mList.get(position).power + " Kwh /" + mList.get(position).flow_amount + " Nm3/min ");
        holder.estimateSave.setText(mList.get(position).result);
        // A new listener is set on every bind, so a recycled button reports the position it shows
        // now, not the one it was created for; position is final so the inner class can capture
        // it.
        holder.calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calcListener != null) {
                    calcListener.onCalculate(position);
                }
            }
        });
        return convertView;
    }

    /**
     * May be called before or after the list is shown, because the listener field is read only at
     * click time.
     */
    public void setCalcListener(CalcListener calcListener) {
        this.calcListener = calcListener;
    }

    /*
     *时间戳转换成字符串
     */
    public static String timeStamp2Date(long seconds, String format) {
        // Exactly 10 decimal digits is taken as seconds and scaled to milliseconds, so 1500000000
        // becomes 1500000000000, while a 13-digit value is used unchanged and 0 is read as
        // milliseconds.
        if (String.valueOf(seconds).length() == 10) {
            seconds = seconds * 1000;
        }
        if (format == null || format.isEmpty()) format = "yyyy-MM-dd HH:mm:ss";
        // A new SimpleDateFormat is built for each call, formatting in the default locale and time
        // zone.
        return new SimpleDateFormat(format).format(new Date(seconds));
    }

    public interface CalcListener {
        void onCalculate(int position);
    }

    public class EnergyConservationViewHolder {

        @ViewInject(R.id.time_quantum)
        private TextView time;
        @ViewInject(R.id.cur_unit_energy)
        private TextView unitEnergy;
        @ViewInject(R.id.replace_new_device)
        private TextView replaceDevice;
        @ViewInject(R.id.estimate_energy_save)
        private TextView estimateSave;
        @ViewInject(R.id.calculate)
        private TextView calculate;

        /**
         * Tags the row with this holder and then injects the five TextViews by id, the calculate
         * one included.
         */
        public EnergyConservationViewHolder(View convertView) {
            convertView.setTag(this);
            ViewUtils.inject(this, convertView);
        }

    }


}
