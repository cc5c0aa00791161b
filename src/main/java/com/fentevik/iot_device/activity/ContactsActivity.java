/*
 * Fetches pages of contacts with POST requests, appends them to contactsList, and shows them
 * through a ContactsAdapter inside a pull-to-refresh list. onResume resets to page 1 and empties
 * the list before each load. Pull-down reloads page 1 and pull-up asks for the next page. Every
 * successful reply goes through handleContactsResponse, which switches between the list, empty,
 * no-network and loading layouts. Long-pressing a row opens a delete confirmation; a successful
 * delete removes that contact from the list and lowers the count in the action bar title. All
 * these callbacks share the page number, the isPullDown/isPullUp flags and contactsList.
 */
package com.fentevik.iot_device.activity;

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
import com.fentevik.iot_device.adapter.ContactsAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.ContactsBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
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

/**
 * 文件名：ContactsActivity
 * 描  述：联系人列表
 */
public class ContactsActivity extends Activity{
    /**
     * Item positions reported by this list's listeners are treated as one higher than the matching
     * contactsList index.
     */
    @ViewInject(R.id.contacts_listview)
    private PullToRefreshListView listView;
    /**
     * Set by the pull listeners to record which gesture started the current request; when true, a
     * successful reply replaces the list instead of appending to it.
     */
    protected boolean isPullDown;
    /**
     * When true, a failed request undoes the page increment made by the pull-up.
     */
    protected boolean isPullUp;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;    //返回键
    @ViewInject(R.id.actionbar_add_device1)
    private ImageView addButton;     //添加联系人
    /**
     * Last successful reply; its data.count drives the title and is lowered by each successful
     * delete.
     */
    private ContactsBean contactsBean;
    /**
     * Created lazily on the first non-empty reply and cleared in onPause, so the first non-empty
     * load after each resume builds and attaches a new adapter.
     */
    private ContactsAdapter adapter;
    @ViewInject(R.id.contacts_nodata_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    /**
     * Holds every loaded page, appended in the order the replies arrive.
     */
    private List<ContactsBean.ContactsList.ContactsInfo> contactsList = new ArrayList<ContactsBean.ContactsList.ContactsInfo>();
    /**
     * One-based page number sent with the next list request.
     */
    public int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // Must run after setContentView, because it fills the @ViewInject fields from the inflated
        // layout and binds the @OnClick handler; every line below uses those fields.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);

        actionBar.initialize(this);
        backButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);

        // The loading overlay plays a GIF while a request is outstanding; both success and error
        // hide it.
        CustomGifView cgfv = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        cgfv.setMovieResource(R.drawable.loading_gif);

        //初始化下拉刷新
        initPullRefresh();


    }

    /**
     * Loads the current page when a network is available. Otherwise it hides the loading, empty
     * and list views and shows only the no-network layout, whose retry button calls back here.
     */
    private void refreshContent() {
        if(NetworkUtils.isNetworkAvailable(this)){
            noNetLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            //请求联系人列表数据
            requestContacts();
        }else{
            loadingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * UMeng统计Start
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The adapter is detached and contactsList cleared before page 1 is requested again. Each
        // resume, for example on return from the add screen, therefore rebuilds the list from the
        // server instead of appending to what was shown.
        listView.setAdapter(null);
        contactsList.clear();
        page = 1; //恢复成默认值
        refreshContent();
    }

    /**
     * 初始化下拉刷新
     */
    private void initPullRefresh(){
        // Shared setup for the pull-to-refresh list; the listener below decides what each gesture
        // requests.
        AppUtils.setupPullToRefresh(listView,this);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDown = true;
                isPullUp = false;

                //请求联系人列表
                if(!NetworkUtils.isNetworkAvailable(ContactsActivity.this)){
                    Toast.makeText(ContactsActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }else {
                    page = 1;
                    requestContacts();
                }
                // The refresh indicator closes after a fixed 1.3 seconds, whether or not the
                // request has returned, and also when nothing was sent because the device is
                // offline.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300L);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDown = false;
                isPullUp = true;

                //请求联系人列表
                if(!NetworkUtils.isNetworkAvailable(ContactsActivity.this)){
                    Toast.makeText(ContactsActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }else {
                    // The page number is raised before the request; a request error lowers it
                    // again, while an empty page leaves it raised.
                    page++;
                    requestContacts();
                }
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300L);

            }
        });
    }
    /**
     * 请求联系人列表
     */
    private void requestContacts(){
        // bid and cid are always sent as 0 and page as the current value; for example, after a
        // resume and two successful pull-ups the body carries page=3.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("bid",String.valueOf(0));
        params.put("cid",String.valueOf(0));
        params.put("page",String.valueOf(page));
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl+ ApiEndpoints.contactsList, params, 0, new HttpCallBackListener2(){
            @Override
            public void success(int statusCode, String response) {
                // The loading overlay is hidden before parsing, so it is gone even when the reply
                // carries a non-zero code.
                loadingLayout.setVisibility(View.GONE);
                handleContactsResponse(response);
            }

            @Override
            public void error(HttpException error) {
                // Worked case: a pull-up raises page from 2 to 3, and that request fails, so page
                // returns to 2 and the next pull-up asks for page 3 again. Page 1 is never
                // lowered.
                if(isPullUp && page>1){
                    page--;
                }
                // An exception code of 0 replaces the list with the no-network layout; any other
                // code keeps the list and only shows a toast.
                if(error.getExceptionCode()==0){
                    noNetLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }else {
                    Toast.makeText(ContactsActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 处理联系人列表
     * @param response
     */
    protected void handleContactsResponse(String response) {
        // The body is parsed twice: first as CommonRespBean to read code and msg, then as
        // ContactsBean only when code is 0.
        CommonRespBean comBean = JSON.parseObject(response,CommonRespBean.class);

        if(comBean.code==0){
            contactsBean = JSON.parseObject(response,ContactsBean.class);
            // A pull-down discards the rows shown so the new page 1 replaces them; every other
            // successful reply appends.
            if(isPullDown){
                contactsList.clear();
            }

            // The title shows the server's count, which can be larger than the number of rows
            // loaded while only some pages have been fetched.
            actionBar.updateActionBarTitle(getResources().getString(R.string.connect_people) + "(" + contactsBean.data.count + ")");
            contactsList.addAll(contactsBean.data.list);
            if(contactsList.size()>0){
                noDataLayout.setVisibility(View.GONE);
                // The first non-empty reply after a resume creates and attaches the adapter; later
                // replies only notify it that contactsList has changed.
                if(adapter == null){
                    adapter = new ContactsAdapter(this,contactsList);
                    listView.setAdapter(adapter);
                }else {
                    adapter.notifyDataSetChanged();
                }

                listView.setVisibility(View.VISIBLE);
                // Listeners are set again on every non-empty reply, each replacing the previous
                // one. The click position is reduced by one before indexing contactsList, so
                // position 1 opens the entry at index 0.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(ContactsActivity.this,ContactsDetailActivity.class);
                        intent.putExtra("contacts_id",contactsList.get(position-1).id);
                        startActivity(intent);
                    }
                });

                // The long-click listener goes on the inner ListView from getRefreshableView and
                // uses the same one-row offset. Returning true consumes the long press, so no item
                // click follows it.
                listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        showDeleteConfirm(position-1);
                        return true;
                    }

                });
            }else {
                // A first load or pull-down that returns no rows leaves contactsList empty and
                // shows the empty-state layout.
                listView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }else if(comBean.code==404){
            Toast.makeText(ContactsActivity.this, comBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(ContactsActivity.this,"mobile","");
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);

            finish();
        }else{
            Toast.makeText(ContactsActivity.this,comBean.msg,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * position is already a contactsList index; the confirm button reads the entry at that index
     * when it is pressed and sends its id for deletion.
     */
    private void showDeleteConfirm(final int position){
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //请求删除
                deleteContact(contactsList.get(position).id,position);
            }
        });

        dialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 删除联系人
     */
    private void deleteContact(int id,final int position){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("id",String.valueOf(id));
        // remove(item) below matches this object, not an index, so rows loaded or shifted before
        // the reply arrives do not change which entry is targeted.
        final ContactsBean.ContactsList.ContactsInfo item = contactsList.get(position);
        HttpHelper.postRequest(this, ApiEndpoints.backupBaseUrl+ApiEndpoints.contactsDelete, params, 1, new HttpCallBackListener(){

            @Override
            public void success(int statusCode, String response) {
                CommonRespBean resp = JSON.parseObject(response,CommonRespBean.class);
                if(resp.code==0){
                    // This removes the entry the delete was sent for, and only while the
                    // current adapter is attached.
                    if(adapter != null && contactsList.remove(item)){
                        adapter.notifyDataSetChanged();
                    }
                    // The count is lowered on every successful reply. At 0 the list is replaced by
                    // the empty-state layout, and the title is rebuilt with the new number, so a
                    // title ending in (5) becomes (4).
                    contactsBean.data.count--;
                    //刷新联系人数量
                    if(contactsBean.data.count==0){
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    actionBar.updateActionBarTitle(getResources().getString(R.string.connect_people) + "(" + contactsBean.data.count + ")");
                    Toast.makeText(ContactsActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ContactsActivity.this, resp.msg, Toast.LENGTH_SHORT).show();
                }
            }
            // Nothing is shown for this callback; only error shows the network toast.
            @Override
            public void failure() {

            }

            @Override
            public void error(int errorNo) {
                Toast.makeText(ContactsActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }
    @OnClick({R.id.actionbar_back,R.id.actionbar_add_device1,R.id.contacts_search,R.id.net_try})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_add_device1:
                Intent intent = new Intent(ContactsActivity.this,AddContactsActivity.class);
                startActivity(intent);
                break;
            case R.id.contacts_search:
                Intent intent1 = new Intent(this,SearchActivity.class);
                intent1.putExtra("search_type", 102);
                startActivity(intent1);
                break;
        case R.id.net_try:
            // Retry starts again from page 1 with an empty list, the same reset onResume does, but
            // without detaching the adapter.
            page = 1;
            contactsList.clear();
            refreshContent();
            break;
            default:
                break;
        }
    }


    /**
     * UMeng统计End
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the adapter here means the first non-empty reply after the next resume creates
        // and attaches a new one.
        adapter =null;
        MobclickAgent.onPause(this);
    }
}
