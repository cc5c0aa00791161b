/*
 * Shows a paged list of electricity meters for the `cid` passed in the intent and lets the user
 * build a multi-selection that is handed back to the caller. Each `onResume` runs `refreshData`,
 * which calls `requestMeterList`; `handleListResponse` then merges each page into `meterList` and
 * marks rows whose ids appear in `selectedList`. Pull-to-refresh and load-more reuse
 * `requestMeterList`, and the `isRefreshing` / `isLoadingMore` flags tell it whether to replace or
 * append. Selection toggles come from row clicks or from a search screen's result, and the confirm
 * button returns `selectedList` with result code 200.
 */
package com.fentevik.iot_device.activity.station;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.adapter.station.ElectricitySelectAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.device.electricitymeter.activity.AddElectricityMeterActivity;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityRespBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.FalsifyFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

public class StationElectricSelectActivity extends Activity {


    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_add_device1)  //添加设备
    private ImageView addDeviceButton;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;


    @ViewInject(R.id.list_view)
    private ListView listView;

    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;



    /**
     * Page number sent to the server; reset to 1 by every refresh, raised by load-more, and
     * lowered again if a load-more request fails.
     */
    private int currentPage;
    /**
     * Set only by the pull-to-refresh listener; tells `handleListResponse` to clear `meterList`
     * before adding the new page.
     */
    private boolean isRefreshing;
    /**
     * Set only by the load-more listener; decides whether an empty page or a failed request means
     * "no more data" rather than an empty or offline screen.
     */
    private boolean isLoadingMore;
    private ElectricityRespBean respBean;
    private ElectricitySelectAdapter electricityAdapter;
    /**
     * Meters chosen so far, seeded from the caller's "select_list" extra; it is the list returned
     * under "ele_select_list" on confirm.
     */
    private ArrayList<ElectricityRespBean.DataBean.ListBean> selectedList;
    /**
     * Read from the "cid" extra (0 if absent), sent with every list request and passed to the
     * search screen as "user_id".
     */
    private int cid;

    //存放电表
    private ArrayList<ElectricityRespBean.DataBean.ListBean> meterList = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_device_select);
        // Injection must run before any annotated view field is touched, since every field below
        // is null until then.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.electricity_meter));
        addDeviceButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        //读取传入参数并设置刷新和加载更多的监听器
        initRefreshListeners();

    }

    /**
     * Runs after `onCreate`, so `cid` and `selectedList` are already read when the first request
     * goes out; returning from another screen reloads from page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    private void initRefreshListeners(){
        cid = getIntent().getIntExtra("cid",0);
        // An empty list stands in when the caller sent no "select_list".
        selectedList = (ArrayList<ElectricityRespBean.DataBean.ListBean>) getIntent().getSerializableExtra("select_list");
        if (selectedList == null) {
            selectedList = new ArrayList<>();
        }
        currentPage = 1;
        // The falsify footer plus auto load-more means load-more fires when the list reaches its
        // end, without a visible footer.
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new FalsifyFooter(this));
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefreshing = true;
                isLoadingMore = false;
                currentPage = 1;
                requestMeterList();
                // The header is closed after a fixed 1.3 s, whether or not the request has
                // answered by then.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                },1300);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isRefreshing = false;
                isLoadingMore = true;
                // The page is advanced before the request; the error callback undoes this so a
                // retry asks for the same page.
                currentPage++;
                requestMeterList();
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                },1300);
            }
        });

    }

    /**
     * Clears the shown list and starts again at page 1 when online; offline it only swaps in the
     * no-network layout and sends no request.
     */
    private void refreshData(){
        currentPage = 1;
        if(NetworkUtils.isNetworkAvailable(StationElectricSelectActivity.this)){
            meterList.clear();
            if (electricityAdapter != null) {
                electricityAdapter.update(meterList);
            }
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            requestMeterList();
        }else{
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void requestMeterList(){

        HashMap<String, String> paramas = new HashMap<String,String>();
        paramas.put("currentPage", String.valueOf(currentPage));
        paramas.put("cid",String.valueOf(cid));

        // Request type 0 is used here and 1 in `deleteMeter`; both responses come back through
        // `HttpCallBackListener2`.
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + "electricity/list?", paramas, 0, new HttpCallBackListener2() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(int code, final String result) {
                loadingLayout.setVisibility(View.GONE);
                if(noNetLayout.getVisibility() == View.VISIBLE){
                    noNetLayout.setVisibility(View.GONE);
                }
                handleListResponse(result);
            }

            @Override
            public void error(HttpException e) {

                loadingLayout.setVisibility(View.GONE);
                // A failed load-more keeps the loaded rows visible and steps the page back, e.g.
                // page 3 failing returns `currentPage` to 2, so the next pull asks for page 3
                // again.
                if (isLoadingMore && currentPage > 1) {
                    currentPage--;
                    return;
                }
                listView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 处理获取的设备数据
     * */
    @SuppressWarnings("unchecked")
    private void handleListResponse(final String result){
        // The body is parsed twice: first as the common envelope to read `code` and `msg`, then,
        // only on code 0, as the full meter response.
        CommonRespBean rspBase = JSON.parseObject(result, CommonRespBean.class);
        if(rspBase.code == 0){
            respBean = JSON.parseObject(result,ElectricityRespBean.class);
            if(respBean.code == 0){

                /*设置上拉加载更多*/
                if (respBean.data.count>10){
                    refreshLayout.setEnableLoadmore(true);
                }else {
                    refreshLayout.setEnableLoadmore(false);
                }

                if (isRefreshing){
                    meterList.clear();
                }

                /*设置适配器*/
                if(respBean.data.list.size() > 0){

                    listView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    meterList.addAll(respBean.data.list);

                    if(electricityAdapter == null){
                        electricityAdapter = new ElectricitySelectAdapter(StationElectricSelectActivity.this,meterList);
                        listView.setAdapter(electricityAdapter);
                    }else{
                        electricityAdapter.update(meterList);
                    }

                    // Marks every loaded meter whose id, parsed as an integer, equals the id of
                    // any preselected meter, so selections survive paging and refreshes.
                    if(selectedList != null && selectedList.size() > 0){
                        for (int i=0;i<selectedList.size();i++){
                            for (int j=0;j<meterList.size();j++){
                                if (Integer.valueOf(selectedList.get(i).id).equals(Integer.valueOf(meterList.get(j).id))){
                                    meterList.get(j).isSelected =true;
                                }
                            }
                        }
                        electricityAdapter.update(meterList);
                    }

                    // The listener is set again after each non-empty page; it reads the
                    // `meterList` and `selectedList` fields, so it always acts on the current
                    // lists.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // A selected row is unselected by finding its id in `selectedList` and
                            // removing that entry; an unselected row is flagged and its object
                            // appended.
                            if (meterList.get(position).isSelected){

                                if(selectedList != null) {
                                    for (int i=0;i<selectedList.size();i++){
                                        if (Integer.valueOf(selectedList.get(i).id).equals(Integer.valueOf(meterList.get(position).id))){
                                            meterList.get(position).isSelected = false;
                                            selectedList.remove(i);
                                        }
                                    }
                                }


                            }else {
                                meterList.get(position).isSelected = true;
                                selectedList.add(meterList.get(position));
                            }
                            electricityAdapter.update(meterList);
                        }
                    });


                }else{
                    // An empty page during load-more past page 1 means the end was reached, so
                    // load-more is switched off; an empty first page shows the no-data layout
                    // instead.
                    if(isLoadingMore && currentPage > 1){
                        Toast.makeText(StationElectricSelectActivity.this, R.string.no_more_data,Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadmore();
                        refreshLayout.setEnableLoadmore(false);
                    }else{
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }

                }

            }
        }else if(rspBase.code == 404){
            PrefsUtils.putValue(StationElectricSelectActivity.this, "mobile", "");
            startActivity(new Intent(StationElectricSelectActivity.this,LoginActivity.class));
            finish();
        }else{
            Toast.makeText(StationElectricSelectActivity.this, rspBase.msg,Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * One handler serves back, add-meter, confirm and search; the add button is hidden in
     * `onCreate`, so its branch only runs if something shows it again.
     */
    @OnClick({R.id.actionbar_add_device1, R.id.actionbar_back,R.id.device_select_confirm,R.id.search_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_add_device1:
               /*新增电表按钮*/
                startActivity(new Intent(this, AddElectricityMeterActivity.class));
                break;
            case R.id.device_select_confirm:
                Intent intent1 = new Intent();
                // The caller receives the whole current selection under "ele_select_list" with
                // result code 200.
                intent1.putExtra("ele_select_list",selectedList);
                this.setResult(200,intent1);
                finish();
                break;
            case R.id.search_ll:
                /*搜索框*/
                Intent intent = new Intent(this,SearchActivity.class);
                // Opens search in selection mode (type 108, `for_sel`) for the same `cid`; its
                // reply is handled in `onActivityResult` when the result code is 108.
                intent.putExtra("search_type",108);
                intent.putExtra("for_sel",true);
                intent.putExtra("user_id",cid);
                startActivityForResult(intent,1);
                break;
            default:
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 108 with data is handled; "ele_id" must hold an integer string,
        // since it is parsed with `Integer.valueOf`.
        if (resultCode == 108 && null != data){
            boolean isExist = false;
            int select_id =  Integer.valueOf(data.getStringExtra("ele_id")) ;
            // Toggle logic: if the id is already selected, it is removed from `selectedList` and
            // unflagged in the loaded rows; otherwise it is added below.
            for (int i=0;i<selectedList.size();i++){
                if (Integer.valueOf(selectedList.get(i).id) == select_id){
                    isExist = true;
                    selectedList.remove(i);
                    for (int j =0;j<meterList.size();j++){
                        if (Integer.valueOf(meterList.get(j).id) ==select_id){
                            meterList.get(j).isSelected = false;
                        }
                    }
                }
            }

            // A meter is added only if it is among the loaded rows, e.g. id 7 on an unloaded page
            // adds nothing to `selectedList`.
            if (!isExist){
                for (int i=0;i<meterList.size();i++){
                    if (Integer.valueOf(meterList.get(i).id) == select_id){
                        meterList.get(i).isSelected =true;
                        selectedList.add(meterList.get(i));
                    }
                }
            }
            if (electricityAdapter != null) {
                electricityAdapter.update(meterList);
            }
        }
    }

    /**
     * 删除提示框
     * */
    private void showDeleteDialog(final int position){

        // Builds a confirm dialog whose positive button deletes the meter at `position` in
        // `meterList`.
        final ConfirmDialog dialog = new ConfirmDialog(StationElectricSelectActivity.this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteMeter(meterList.get(position).id,position);
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }



    /**
     * 删除电表
     * */
    private void deleteMeter(final String id,final int position){
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("id", String.valueOf(id));
        // Sends the meter id to the delete endpoint; the row is removed locally only when the
        // server answers code 0.
        HttpHelper.postRequestWithCallback2(StationElectricSelectActivity.this, ApiEndpoints.backupBaseUrl + ApiEndpoints.electricityDelete, params, 1, new HttpCallBackListener2() {

            @Override
            public void success(int code, String result) {
                CommonRespBean rspBase = JSON.parseObject(result, CommonRespBean.class);
                if(rspBase.code == 0){
                    // Removes by the position captured when the dialog was built, so it relies on
                    // `meterList` not having changed since then.
                    meterList.remove(position);
                    electricityAdapter.update(meterList);
                    Toast.makeText(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), rspBase.msg, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void error(HttpException e) {
                Toast.makeText(getApplicationContext(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }



}
