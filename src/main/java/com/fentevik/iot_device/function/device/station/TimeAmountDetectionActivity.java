/*
 * Shows a paged list of timed-detection results for the record whose id arrives in the "energy_id"
 * extra, and lets the user calculate and save a new result for a chosen time range. The list path
 * is connectNet or a refresh gesture, then getData, then parseData, with currentPage, isDown and
 * isUp deciding whether rows replace or extend mList. The calculation path is showCalcDialog, then
 * showTimePick filling startTime and endTime, then calcEnergyLose and saveEnergyResult. Those two
 * requests come back to this activity's own success method, where request code 0 means calculate
 * and 1 means save. A successful save sends updateEnergyLoseListAction, which the registered
 * receiver turns into a fresh connectNet reload.
 */
package com.fentevik.iot_device.function.device.station;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.energy.EnergyLoseListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.energy.EnergyCalcBean;
import com.fentevik.iot_device.bean.energy.EnergyLoseListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.DateUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.CustomGifView;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.FalsifyFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 计时检测
 */

public class TimeAmountDetectionActivity extends BaseActivity implements HttpCallBackListener2 {

    /**
     * Read from the intent in init. It is sent as "id" on the list, calculate and save requests,
     * as "p_id" on delete, and passed on to the report screen.
     */
    private String energy_id;
    @ViewInject(R.id.energy_lose_lv)
    private ListView mListView;
    @ViewInject(R.id.energy_lose_content)
    private LinearLayout content;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout no_net;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout no_data;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;
    @ViewInject(R.id.btnCustomCalculation)
    private Button mBtnCustomCalculation;//自定义计算按钮
    @ViewInject(R.id.btnReport)
    private Button mBtnReport;//试验报告按钮
    @ViewInject(R.id.tv_title)
    private TextView mTvTitle;

    private EnergyLoseListAdapter mAdapter;
    /**
     * Rows gathered across all loaded pages and shared with the adapter. connectNet clears it, and
     * so does a refresh response, because isDown is then true.
     */
    private ArrayList<EnergyLoseListBean.EnergyLseDataBean.ListBean> mList = new ArrayList<>();

    /**
     * Set by the refresh and load-more listeners. parseData reads isDown to replace the rows
     * rather than append them, and reads isUp together with currentPage to tell "no more pages"
     * apart from "no data at all".
     */
    private boolean isDown;
    private boolean isUp;
    /**
     * One-based page index sent as "currentPage". connectNet and refresh reset it to 1, and
     * load-more increments it before fetching.
     */
    private int currentPage = 1;
    private EnergyLoseListBean bean;
    private String mEnergyName;
    private TextView tv_calc,tv_re_calc,tv_save_calc,result;
    private LinearLayout result_ll,save_ll;
    private Dialog dialog;

    /**
     * startTime and endTime hold the picker's current choices. The save fields are copied only
     * from a successful calculation, so saving sends the range and value that produced the shown
     * result even if the picker has changed since.
     */
    private String startTime,endTime,saveStartTime,saveEndTime,encon,unit;

    private TimePickerDialog mTimePickerDialog;

    /**
     * Reloads the list whenever updateEnergyLoseListAction arrives, including the broadcast this
     * activity sends itself after a successful save.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null&&intent.getAction().equals(BroadcastActions.updateEnergyLoseListAction)){
                connectNet();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_timeamount_detection;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        CustomGifView customGifView = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
        customGifView.setMovieResource(R.drawable.loading_gif);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.updateEnergyLoseListAction);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(broadcastReceiver, intentFilter);
        // init must run before connectNet, because getData needs energy_id and the refresh
        // listeners in place.
        init();
        connectNet();
    }


    @Override
    protected void loadData() {
        mEnergyName = getIntent().getStringExtra("energy_name");
        if (!TextUtils.isEmpty(mEnergyName)){
            mTvTitle.setText(mEnergyName);
        }
    }

    @Override
    protected void initViewListener() {
    }

    @Override
    @OnClick({R.id.iv_back, R.id.net_try,R.id.btnCustomCalculation,R.id.btnReport})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.net_try:
                connectNet();
                break;
            case R.id.btnCustomCalculation:
                showCalcDialog();
                break;
            case R.id.btnReport:
                // Hands the same id and display name on to the report screen.
                Intent reportIntent = new Intent(getApplicationContext(), TimeAmountDetectionReportActivity.class);
                reportIntent.putExtra("energy_id", energy_id);
                reportIntent.putExtra("energy_name", mEnergyName);
                startActivity(reportIntent);
                break;
            default:
                break;
        }
    }


    private void init() {
        energy_id = getIntent().getStringExtra("energy_id");
        currentPage = 1;
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getApplicationContext()));
        mRefreshLayout.setRefreshFooter(new FalsifyFooter(getApplicationContext()));
        // Auto load-more and load-more on short content let scrolling to the bottom fetch the next
        // page, until parseData turns load-more off.
        mRefreshLayout.setEnableAutoLoadmore(true);
        mRefreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isDown = true;
                isUp = false;
                // A refresh always restarts from page 1, and parseData then replaces mList because
                // isDown is true.
                currentPage = 1;
                if (no_data.getVisibility()==View.VISIBLE){
                    no_data.setVisibility(View.GONE);
                }
                if (no_net.getVisibility()==View.VISIBLE){
                    no_net.setVisibility(View.GONE);
                }
                getData();
                // 重新请求刷新数据
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });

        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                isDown = false;
                isUp = true;
                // The page number is raised before the request, and the error callback does not
                // lower it back.
                currentPage++;
                getData();
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }

    private void connectNet() {
        // Resets to page 1 and clears the rows, so every reload starts from scratch. Without a
        // network, only the no-network view and a toast are shown.
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            mList.clear();
            no_net.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);
            getData();
        } else {
            loading.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            no_net.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), R.string.net_unconnect, Toast.LENGTH_SHORT).show();
        }
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("id", energy_id);
        map.put("currentPage", String.valueOf(currentPage));
        // Request code 0 here goes to this anonymous listener, not to the activity's success
        // switch.
        HttpHelper.postRequestWithCallback2(getApplicationContext(), ApiEndpoints.backupBaseUrl + "station/timeDetectResList?", map, 0, new HttpCallBackListener2() {
            @Override
            public void success(int requestCode, String content) {
                loading.setVisibility(View.GONE);
                if (no_net.getVisibility() == View.VISIBLE) {
                    no_net.setVisibility(View.GONE);
                }
                // The callback parameter named content shadows the layout field, hence the
                // qualified this.
                if (TimeAmountDetectionActivity.this.content.getVisibility() == View.GONE) {
                    TimeAmountDetectionActivity.this.content.setVisibility(View.VISIBLE);
                }
                parseData(content);
            }

            @Override
            public void error(HttpException e) {
                loading.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                no_data.setVisibility(View.GONE);
                no_net.setVisibility(View.VISIBLE);
            }
        });
    }



    private void parseData(String content) {
        // Parsed twice: first as a generic code/msg bean to choose the branch, then as the full
        // list bean only when code is 0.
        CommonRespBean bean = JSON.parseObject(content, CommonRespBean.class);
        if (bean.code == 0) {
            this.bean = JSON.parseObject(content, EnergyLoseListBean.class);
            // Load-more is enabled only when the total count is above 10. For example, a count of
            // 25 enables it and a count of 8 disables it.
            if (this.bean.data.count >10){
                mRefreshLayout.setEnableLoadmore(true);
            }else {
                mRefreshLayout.setEnableLoadmore(false);
            }
            if (isDown) {
                mList.clear();
            }
            if (this.bean.data.list.size() > 0) {
                no_data.setVisibility(View.GONE);
                if (no_net.getVisibility() == View.VISIBLE) {
                    no_net.setVisibility(View.GONE);
                }
                mList.addAll(this.bean.data.list);
                if (mAdapter == null) {
                    mAdapter = new EnergyLoseListAdapter(getApplicationContext(), mList);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.update(mList);
                }
                this.content.setVisibility(View.VISIBLE);
                // The long-press listener returns true, which consumes the gesture so no further
                // long-click handling runs.
                mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        return true;
                    }
                });
            } else {
                // An empty page during load-more beyond page 1 means the end of the list: for
                // example, page 3 coming back empty shows "no more data" and disables load-more.
                // Any other empty result shows the no-data view.
                if (isUp) {
                    if (currentPage > 1) {
                        Toast.makeText(getApplicationContext(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                        mRefreshLayout.finishLoadmore();
                        mRefreshLayout.setEnableLoadmore(false);
                    } else {
                        this.content.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                    }
                } else {
                    this.content.setVisibility(View.GONE);
                    no_data.setVisibility(View.VISIBLE);
                }

            }
        } else if (bean.code == 10) {
            this.content.setVisibility(View.GONE);
            if (no_net.getVisibility() == View.VISIBLE) {
                no_net.setVisibility(View.GONE);
            }
            no_data.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getApplicationContext(), bean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation, then deletes the row at position through delEnergy.
     */
    private void showDelDialog(final int position) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitleVisibility(View.GONE);
        confirmDialog.setMessage(getApplicationContext().getResources().getString(R.string.confirm_delete));
        confirmDialog.setPositiveButton(getApplicationContext().getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                // The row's server id and list index are captured when the dialog is built, and
                // that index is removed only after the server confirms.
                delEnergy(mList.get(position).id, position);
            }
        });
        confirmDialog.setNegativeButton(getApplicationContext().getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
    }

    private void delEnergy(String id, final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("p_id", energy_id);
        // Request code 1 is passed, but the answer goes to this anonymous listener, not to the
        // activity's success switch.
        HttpHelper.postRequestWithCallback2(getApplicationContext(), ApiEndpoints.backupBaseUrl + "energyefficiency/deleteencon?", map, 1, new HttpCallBackListener2() {
            @Override
            public void success(int requestCode, String content) {
                CommonRespBean bean = JSON.parseObject(content, CommonRespBean.class);
                if (bean.code == 0) {
                    // Removing the last row switches to the no-data view instead of refreshing the
                    // adapter.
                    mList.remove(position);
                    if (mList.size() != 0) {
                        mAdapter.update(mList);
                    } else {
                        TimeAmountDetectionActivity.this.content.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), bean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException e) {
                // Exception code 0 replaces the list with the no-network view. Any other code only
                // shows a toast.
                if (e.getExceptionCode() == 0) {
                    mListView.setVisibility(View.GONE);
                    no_net.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A new dialog is built on every click. The result_ll, result, tv_calc and save_ll fields are
     * rebound to the newest dialog, and success later updates them there.
     */
    private void showCalcDialog(){
        dialog = new Dialog(this, R.style.common_dialog_style);
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        DisplayMetrics dispalyMetrics = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dispalyMetrics);
        // Dialog width is two thirds of the screen width, for example 1080 px gives 720 px.
        layoutParams.width = dispalyMetrics.widthPixels * 2 / 3;
        dialogWindow.setAttributes(layoutParams);
        // The content view is set after show(), so the child views are looked up on the window.
        dialogWindow.setContentView(R.layout.dialog_energy_calc);
        dialog.setCanceledOnTouchOutside(true);

        final TextView start_tv = (TextView) dialogWindow.findViewById(R.id.start_time);
        final TextView end_tv = (TextView) dialogWindow.findViewById(R.id.end_time);
        result_ll = (LinearLayout) dialogWindow.findViewById(R.id.energy_lose_result_ll);
        save_ll = (LinearLayout) dialogWindow.findViewById(R.id.save_ll);

        // The result area stays hidden until a calculation succeeds.
        result_ll.setVisibility(View.INVISIBLE);
        result = (TextView) dialogWindow.findViewById(R.id.calc_result);
        tv_calc = (TextView) dialogWindow.findViewById(R.id.tv_calc);
        tv_re_calc = (TextView) dialogWindow.findViewById(R.id.tv_re_calc);
        tv_save_calc = (TextView) dialogWindow.findViewById(R.id.tv_save_calc);

        start_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePick(start_tv, 0);
            }
        });

        end_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePick(end_tv, 1);
            }
        });

        tv_calc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calculation needs both times chosen; otherwise only a toast is shown.
                if(TextUtils.isEmpty(start_tv.getText().toString()) || TextUtils.isEmpty(end_tv.getText().toString())){
                    Toast.makeText(getApplicationContext(),R.string.title,Toast.LENGTH_SHORT).show();
                }else {
                    calcEnergyLose();
                }
            }
        });

        tv_re_calc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recalculate sends the current startTime and endTime without the empty check that
                // tv_calc applies.
                calcEnergyLose();
            }
        });

        tv_save_calc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveEnergyResult();
            }
        });
    }

    private void saveEnergyResult() {
        Map<String, String> map = new HashMap<>();
        map.put("id",energy_id);
        map.put("starttime",saveStartTime);
        map.put("endtime",saveEndTime);
        map.put("encon",encon);
        map.put("unit",unit);

        // Request code 1 sends the answer to case 1 of success, which confirms the save and
        // triggers the list reload.
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + "station/saveTimeDetect?", map, 1, this);
    }

    private void calcEnergyLose() {
        Map<String, String> map = new HashMap<>();
        map.put("id",energy_id);
        map.put("starttime",startTime);
        map.put("endtime",endTime);

        // Request code 0 sends the answer to case 0 of success, which shows the result and
        // snapshots the values to save.
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + "Station/calTimeDetect?", map, 0, this);
    }

    /**
     * The picked time goes into startTime or endTime depending on type, and is also shown in the
     * tapped TextView.
     */
    private void showTimePick(final TextView tv, final int type){ //type 0开始时间，type 1 结束时间
        // The same timestamp is used as the initial and the maximum value, so no time later than
        // the moment the picker opened can be chosen.
        final long stamp = System.currentTimeMillis();

        mTimePickerDialog = new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerDialog, long millseconds) {
                        if(type == 0){
                            startTime = DateUtils.formatMillisShort(millseconds);
                            tv.setText(startTime);
                        }else {
                            endTime = DateUtils.formatMillisShort(millseconds);
                            tv.setText(endTime);
                        }

                    }
                })
                .setCancelStringId(getResources().getString(R.string.cancle))
                .setSureStringId(getResources().getString(R.string.sure))
                .setTitleStringId(getResources().getString(R.string.time))
                .setToolBarTextColor(getResources().getColor(R.color.login_button_color))
                .setCyclic(false)
                .setCurrentMillseconds(stamp)
                .setMaxMillseconds(stamp)
                .setThemeColor(getResources().getColor(R.color.bg_color))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.home_status_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.login_button_color))
                .setWheelItemTextSize(12)
                .build();

        mTimePickerDialog.show(getSupportFragmentManager(), "EnergyDetailActivity");
    }


    @Override
    public void success(int requestCode, String content) {
        // Handles only the calculate (0) and save (1) requests that this activity sends with
        // itself as the listener.
        switch (requestCode){
            case 0:
                CommonRespBean bean = JSON.parseObject(content, CommonRespBean.class);
                if (bean.code == 0) {
                    EnergyCalcBean result = JSON.parseObject(content, EnergyCalcBean.class);
                    // The null checks cover views that exist only once showCalcDialog has bound
                    // them.
                    if(this.result != null){ this.result.setText(result.data.encon+result.data.unit);}
                    if(result_ll != null) { result_ll.setVisibility(View.VISIBLE); }
                    if(tv_calc!= null) { tv_calc.setVisibility(View.GONE); }
                    if(save_ll!= null)  { save_ll.setVisibility(View.VISIBLE); }

                    // Copying here ties the save to the range that was actually calculated.
                    saveStartTime = startTime;
                    saveEndTime = endTime;
                    encon = result.data.encon;
                    unit = result.data.unit;
                } else if(bean.code == 404){
                    Toast.makeText(this,bean.msg,Toast.LENGTH_SHORT).show();
                    PrefsUtils.putValue(this, "mobile", "");
                    startActivity(new Intent(this, LoginActivity.class));
                    if(dialog!= null && dialog.isShowing()){ dialog.dismiss(); }
                    finish();
                }else {
                    Toast.makeText(getApplicationContext(), bean.msg, Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                bean = JSON.parseObject(content, CommonRespBean.class);
                if (bean.code == 0) {
                    Toast.makeText(this,R.string.save_success,Toast.LENGTH_SHORT).show();

                    // This broadcast reaches this activity's own receiver, which calls connectNet
                    // to reload the list from page 1.
                    sendBroadcast(new Intent(BroadcastActions.updateEnergyLoseListAction));

                    if(dialog!= null && dialog.isShowing()){
                        dialog.dismiss();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), bean.msg, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void error(HttpException error) {
        // A shared handler for the calculate and save requests: only a toast is shown, and the
        // dialog stays open.
        Toast.makeText(getApplicationContext(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and is ended in onPause.
        MobclickAgent.onPageStart(TimeAmountDetectionActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TimeAmountDetectionActivity.class.getSimpleName());
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Matches the registerReceiver call in initView.
        unregisterReceiver(broadcastReceiver);
    }
}
