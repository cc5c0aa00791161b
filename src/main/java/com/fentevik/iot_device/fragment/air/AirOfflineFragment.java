/*
 * Shows the paged list of offline air compressors from the server, with pull-down refresh, pull-up
 * paging, a retry button and long-press delete. onCreateView injects the views, initView reads the
 * stored login values and any filter from the host activity, and then reload fetches page one.
 * requestList builds the query from currentPage and filterId, and its callback fills airDetails,
 * which the adapter displays directly. The isPullDown and isPullUp flags tell that callback
 * whether to replace the list or append to it. A broadcast can change the filter and restart
 * loading, and each successful load broadcasts the server's total count.
 */
package com.fentevik.iot_device.fragment.air;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.compressor.AirDetailActivity;
import com.fentevik.iot_device.adapter.airdevice.AirItemAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.activity.AirCompressorSelectActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AirOfflineFragment extends Fragment {
    private Context context;
    @ViewInject(R.id.ptrlistview)
    private PullToRefreshListView listView;

    protected AirItemAdapter adapter;
    /**
     * Server page number, starting at 1; pull-up raises it and failed or empty pull-ups lower it
     * again.
     */
    private int currentPage;
    protected AirListBean airListBean;
    private String userId;
    /**
     * isPullDown and isPullUp record which gesture started the pending request; reload sets
     * neither, so a first load appends to a list it has just cleared.
     */
    private boolean isPullDown;
    private boolean isPullUp;
    @ViewInject(R.id.nodata_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    /**
     * Customer id sent as "cid" to narrow the list; empty or "-1" means no filter, and being
     * non-empty also changes what a row tap does.
     */
    private String filterId;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    /**
     * Copied from the host selection activity; when true, a tap opens the detail screen even while
     * a filter is set.
     */
    private boolean fromCustomer;
    private String token;

    // 空压机列表数据
    private List<AirListBean.AirList.AirListDetail> airDetails = new ArrayList<AirListBean.AirList.AirListDetail>();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept so callbacks can check it for null, which onDetach sets once the fragment has left
        // its activity.
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_air_all, container, false);
        // Fills the @ViewInject fields and binds the @OnClick handler; every view access below
        // depends on this running first.
        ViewUtils.inject(this, view);
        // An adapter kept from an earlier view is reattached so the retained airDetails shows
        // again without waiting for the network.
        if(adapter != null){
            listView.setAdapter(adapter);
        }

        CustomGifView gifView = (CustomGifView)loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);

        // 注册广播接收者，接收刷新列表的消息
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.updateAirListAction);
        // Registered on every view creation and unregistered in onDestroyView, so the pair stays
        // balanced.
        getActivity().registerReceiver(refreshReceiver, intentFilter);

        initView();

        reload();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AirOfflineFragment");
    }

    // 广播接收者重新添加数据重新加载
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the list-update action is handled, although the filter has just one action.
            if(intent != null && intent.getAction().equals(BroadcastActions.updateAirListAction)){

                // The sender's "userId" extra becomes the customer filter; without that extra the
                // default 0 gives "0", which is then sent as cid.
                filterId = String.valueOf(intent.getIntExtra("userId", 0));
                reload();
            }
        }
    };

    /**
     * Restarts from page one: with a network it clears the rows, shows the loading view and
     * requests; without one it shows the no-network layout and a toast.
     */
    private void reload() {
        currentPage = 1;
        if(NetworkUtils.isNetworkAvailable(context)) {
            // The adapter is notified right after clearing so it never draws rows that are no
            // longer in the list.
            airDetails.clear();
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
            loadingLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            requestList();
        }else {
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The retry button on the no-network layout runs the same path as a first load.
     */
    @OnClick({R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_try: // 重新加载
                reload();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AirOfflineFragment");
    }

    private void initView() {
        currentPage = 1;
        // Both values are read with "" as the default when nothing is stored.
        userId = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");
        // Inside the compressor selection screen, a nonzero cid from that activity becomes the
        // initial filter; 0 leaves filterId unset.
        if(getActivity() != null && getActivity() instanceof AirCompressorSelectActivity){
            if(((AirCompressorSelectActivity) getActivity()).cid != 0) {
                filterId = String.valueOf(((AirCompressorSelectActivity)getActivity()).cid);
            }
        }

        // Only a true flag is copied, so fromCustomer stays false otherwise.
        if(getActivity() != null && getActivity() instanceof AirCompressorSelectActivity){
            if(((AirCompressorSelectActivity) getActivity()).from_customer) {
                fromCustomer = ((AirCompressorSelectActivity)getActivity()).from_customer;
            }
        }

        AppUtils.setupPullToRefresh(listView, context);
        // Both gestures close the refresh indicator after a fixed 1300 ms, whether or not the
        // request has finished.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets to page 1, and the callback then clears airDetails before
                // adding the new rows.
                isPullDown = true;
                isPullUp = false;
                if(NetworkUtils.isNetworkAvailable(context)) {
                    currentPage = 1;
                    requestList();
                }else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }

                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the current rows and asks for the next page, which the callback
                // appends.
                isPullDown = false;
                isPullUp = true;
                if(NetworkUtils.isNetworkAvailable(context)) {
                    // The page is raised before the request and lowered again if that request
                    // fails or comes back empty.
                    currentPage ++;
                    requestList();
                }else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }

                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }
        });

    }

    /**
     * 空压机列表接口请求
     */
    private void requestList() {
        // Asks for compressors with status "offLine" on the current page, plus the optional
        // customer filter.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("status", "offLine");//离线空压机
        map.put("currentPage", String.valueOf(currentPage));
        // "-1" is treated like an empty filter, so no cid is sent and the server returns the
        // unfiltered list.
        if(!TextUtils.isEmpty(filterId) && !filterId.equals("-1")){
            map.put("cid", filterId);
        }
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorList, map, 0, new HttpCallBackListener2() {
            @Override
            public void success(int statusCode, String responseBody) {
                // A response that arrives after onDetach is ignored, since context is then null
                // and the views may be gone.
                if(context == null){
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                // The body is parsed once as a generic response to read the code, then again as
                // the full list bean only when that code is 0.
                CommonRespBean baseBean = JSON.parseObject(responseBody, CommonRespBean.class);
                if(baseBean.code == 0){
                    airListBean = JSON.parseObject(responseBody, AirListBean.class);

                    // Other screens learn the server's total count through this broadcast, sent
                    // before the rows are handled.
                    Intent intent = new Intent(BroadcastActions.updateAirCountAction);
                    intent.putExtra("air_count", airListBean.data.total);
                    if(context != null){
                        context.sendBroadcast(intent);
                    }

                    if(airListBean.code == 0){

                        // Replacing rather than appending only on pull-down keeps paged results in
                        // server order.
                        if(isPullDown){
                            airDetails.clear();
                        }

                        // Page 3 returning 5 rows after two earlier pages of rows adds those 5 at
                        // the end, so the adapter's positions stay continuous.
                        if(airListBean.data.list.size() > 0){
                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            airDetails.addAll(airListBean.data.list);
                            // The adapter is created once and holds airDetails itself, so later
                            // pages need only a change notification.
                            if(adapter == null){
                                adapter = new AirItemAdapter(context, airDetails);
                                listView.setAdapter(adapter);
                            }else {
                                adapter.notifyDataSetChanged();
                            }

                            // The click listeners are set again after each non-empty load,
                            // replacing the earlier ones.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Without a filter, a tap opens the detail screen for that
                                    // compressor.
                                    if(TextUtils.isEmpty(filterId)){
                                        Intent intent = new Intent(context, AirDetailActivity.class);
                                        // The pull-to-refresh list counts a header row at position
                                        // 0, so position - 1 is the index in airDetails; tapping
                                        // the second visible row, position 2, reads
                                        // airDetails.get(1).
                                        intent.putExtra("air_id", airDetails.get(position - 1).id);
                                        context.startActivity(intent);
                                    }else {

                                        if(fromCustomer) {
                                            Intent intent = new Intent(context, AirDetailActivity.class);
                                            intent.putExtra("air_id", airDetails.get(position - 1).id);
                                            context.startActivity(intent);
                                        }else {
                                            // In selection mode the chosen id and name go back to
                                            // the calling activity as its result, and the screen
                                            // closes.
                                            Intent intent = new Intent();
                                            intent.putExtra("device_id", airDetails.get(position - 1).id);
                                            intent.putExtra("device_name", airDetails.get(position - 1).name);
                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                            getActivity().finish();
                                        }


                                    }
                                }
                            });

                            listView.getRefreshableView()
                                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                        @Override
                                        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                                                       int position, long arg3) {
                                            // Uses the same header offset as the tap handler to
                                            // find the row to delete.
                                            showDeleteDialog(position - 1);
                                            return true;
                                        }
                                    });
                        }else {
                            // An empty page after pull-up means the end of the data: the page
                            // number is undone and the current rows stay shown; on page 1 the
                            // empty layout is shown instead.
                            if(isPullUp && currentPage > 1){
                                currentPage--;
                                Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                listView.onRefreshComplete();
                            }else {
                                listView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }else if(baseBean.code == 404){
                    // Code 404 from the server sends the user back to login after the stored
                    // mobile number is cleared.
                    PrefsUtils.putValue(context, "mobile", ""); // 清除电话号码
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    if(getActivity() != null){
                        getActivity().finish();
                    }
                }
                else {
                    // Any other server code undoes a pull-up's page increment so the next pull-up
                    // asks for the same page again.
                    if(isPullUp && currentPage > 1){
                        currentPage--;
                    }
                    Toast.makeText(context, baseBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException e) {
                if(context == null){
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                // Network errors also undo a pull-up's page increment; a page-1 request is never
                // lowered below 1.
                if(isPullUp && currentPage > 1){
                    currentPage--;
                }
                // Exception code 0 swaps the list for the no-network layout, while other codes
                // keep the current rows and only show the toast.
                if(e.getExceptionCode() == 0){
                    listView.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                }
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a confirm dialog whose positive button sends the delete request and whose negative
     * button only dismisses it.
     */
    private void showDeleteDialog(final int position) {
        // The id is read now, while position still matches the row that was long-pressed.
        final int id = airDetails.get(position).id;
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(context.getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(context.getResources().getString(R.string.sure), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // id was fixed when the dialog was built, so it names the item that was pressed.
                deleteAir(id);
            }
        });
        dialog.setNegativeButton(context.getResources().getString(R.string.cancle), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    private void deleteAir(final int id) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(id));
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorDelete, map, 1, new HttpCallBackListener2(){
            @Override
            public void success(int statusCode, String responseBody) {
                if(context == null){
                    return;
                }
                CommonRespBean baseBean = JSON.parseObject(responseBody, CommonRespBean.class);
                if(baseBean.code == 0){
                    // The item is dropped locally only after the server confirms the delete. It is
                    // found by id, since the list may have reloaded meanwhile.
                    for(int i = 0; i < airDetails.size(); i++){
                        if(airDetails.get(i).id == id){
                            airDetails.remove(i);
                            break;
                        }
                    }
                    // The adapter exists here, since a row could only be long-pressed after a
                    // non-empty load created it.
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context, baseBean.msg, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void error(HttpException e) {
                if(context == null){
                    return;
                }
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing context makes every pending HTTP callback return early instead of touching a
        // detached fragment.
        context = null;
        adapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the context field, which is still set at this point because onDestroyView runs
        // before onDetach.
        context.unregisterReceiver(refreshReceiver);
    }
}
