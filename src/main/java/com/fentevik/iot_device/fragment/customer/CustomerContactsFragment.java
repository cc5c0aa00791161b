/*
 * Shows one customer's contacts in a pull-to-refresh list, loaded page by page from the server
 * through signed POST requests, with a tap opening the contact detail screen and a long press
 * asking to delete that contact. Control runs from onCreateView, which injects views and has
 * initListView read the stored credentials and install the refresh listener. From there onResume
 * or the retry button goes through updateVisibility to requestContacts, whose callback feeds
 * handleResponse. The fields page, pullDown and pullUp are shared state: the refresh gestures set
 * them and the request callbacks read them to decide between replacing the list, appending to it,
 * and rolling back the page. The contacts list is shared with ContactsAdapter and is always
 * changed in place.
 */
package com.fentevik.iot_device.fragment.customer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.ContactsDetailActivity;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.ContactsAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.ContactsBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.CustomGifView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomerContactsFragment extends Fragment {
	private Context context;
	private RequestManager glideManager;
	/**
	 * Set true by a pull-down; handleResponse then clears contacts before adding, so the returned
	 * page replaces the list instead of extending it.
	 */
	protected boolean pullDown;
	private String userId;

	private String token;

	/**
	 * Comes from the host activity's "user_id" intent extra (0 when the extra is absent) and is
	 * sent as "cid" with every list request.
	 */
	private int customerId;
	/**
	 * Set true by a pull-up; only then does a failed or rejected request step page back.
	 */
	protected boolean pullUp;

	
	//GIF
	@ViewInject(R.id.loading_lay)
	private RelativeLayout loadingLayout;

	//无网络
	@ViewInject(R.id.no_net_rl)
	private RelativeLayout noNetLayout;

	//暂无联系人
	@ViewInject(R.id.customer_contacts_nodata_rl)
	private RelativeLayout noDataLayout;

	//联系人列表
	@ViewInject(R.id.customer_contacts_lv)
	private PullToRefreshListView listView;

	private ContactsBean contactsBean;
	/**
	 * The one list instance handed to ContactsAdapter; it is cleared and refilled in place so
	 * notifyDataSetChanged shows the changes.
	 */
	private List<ContactsBean.ContactsList.ContactsInfo> contacts;

	private ContactsAdapter adapter;
	
	/**
	 * Page sent with each list request; onResume, pull-down and retry reset it to 1 and pull-up
	 * increments it.
	 */
	public int page = 1;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every request, toast and dialog uses this context; onDetach sets it back to null.
		context = getActivity();
	}
	public CustomerContactsFragment(){
		// Created once per fragment instance, so the list survives onPause/onResume and is only
		// emptied, never replaced.
		contacts = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_customer_contacts, container, false);
		// Must run before any @ViewInject field is used; until then those fields are null.
		ViewUtils.inject(this,view);

		//GIF
		((CustomGifView)loadingLayout.findViewById(R.id.home_loading_gif)).setMovieResource(R.drawable.loading_gif);
		//设置联系人列表listview
		initListView();
		return view;
	}

	/**
	 * 刷新界面
	 */
	private void updateVisibility() {
		// With a network, the list is shown and the loading layout stays as it is until the
		// request callback hides it.
		if (NetworkUtils.isNetworkAvailable(context)) {
			noNetLayout.setVisibility(View.GONE);
			//联系人列表显示
			listView.setVisibility(View.VISIBLE);
			//请求联系人列表
			requestContacts();
		} else {
			//网络请求页面隐藏
			loadingLayout.setVisibility(View.GONE);
			//无网络页面显示
			noNetLayout.setVisibility(View.VISIBLE);
			//联系人列表隐藏
			listView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CustomerContactsFragment");
		// Each return to the fragment starts over at page 1 with an empty list and no adapter;
		// together with onPause nulling the adapter, handleResponse then builds a fresh one.
		page = 1;
		listView.setAdapter(null);
		contacts.clear();
		updateVisibility();
	}
	
	private void initListView() {
		
		// uid and token are read only here, when the view is created, and every later request
		// reuses them.
		userId = (String) PrefsUtils.getValue(context, "uid", "");
		token = (String) PrefsUtils.getValue(context, "token", "");

		customerId = getActivity().getIntent().getIntExtra("user_id", 0);
		
		if(glideManager == null){
			glideManager = Glide.with(context);
		}
		AppUtils.setupPullToRefresh(listView, context);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pullDown = true;
				pullUp = false;
				if (NetworkUtils.isNetworkAvailable(context)) {
					
					page = 1;
					requestContacts();
				} else {
					Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
				}
				// The refresh indicator closes after a fixed 1300 ms, whether or not the request
				// has finished or was sent at all.
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 1300);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pullDown = false;
				pullUp = true;
				if (NetworkUtils.isNetworkAvailable(context)) {
					
					// Example: showing page 2, a pull-up asks for page 3; if that fails, page
					// drops back to 2, so the next pull-up asks for 3 again.
					page++;
					requestContacts();
					
				} else {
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
	 * 连接网络获取网络数据
	 */
	private void requestContacts() {
		// Uses a 7000 ms timeout, while deleteContact uses the library default.
		HttpUtils httpUtils = new HttpUtils(7000);
		RequestParams requestParams = new RequestParams();
		// The map repeats every body parameter with the same value; it is only used to build the
		// signature and is not sent.
		HashMap<String, String> hashmap = new HashMap<String, String>();
		
		requestParams.addBodyParameter(RequestParams2.deviceKey,String.valueOf(1));
		requestParams.addBodyParameter(RequestParams2.uniqueIdKey,DeviceInfoUtils.getVersionName(context));
		requestParams.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
		requestParams.addBodyParameter(RequestParams2.versionKey,DeviceInfoUtils.getVersionName(context));
		requestParams.addBodyParameter(RequestParams2.KEY_VERSION_CODE,String.valueOf(DeviceInfoUtils.getVersionCode(context)));
		requestParams.addBodyParameter(RequestParams2.uidKey, userId);
		requestParams.addBodyParameter(RequestParams2.tokenKey, token);
		requestParams.addBodyParameter(RequestParams2.phoneCodeKey, "86");
		requestParams.addBodyParameter(RequestParams2.languageKey, "0");
		requestParams.addBodyParameter("cid",String.valueOf(customerId));
		requestParams.addBodyParameter("page",String.valueOf(page));

		
		hashmap.put(RequestParams2.deviceKey, String.valueOf(1));
		hashmap.put(RequestParams2.uniqueIdKey,DeviceInfoUtils.getVersionName(context));
		hashmap.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
		hashmap.put(RequestParams2.versionKey,DeviceInfoUtils.getVersionName(context));
		hashmap.put(RequestParams2.KEY_VERSION_CODE,String.valueOf(DeviceInfoUtils.getVersionCode(context)));
		hashmap.put(RequestParams2.tokenKey, token);
		hashmap.put(RequestParams2.uidKey, userId);
		hashmap.put(RequestParams2.phoneCodeKey, "86");
		hashmap.put(RequestParams2.languageKey, "0");
		hashmap.put("cid",String.valueOf(customerId));
		hashmap.put("page",String.valueOf(page));

		
		//签名:参数拼接加盐后取摘要
		String sign =  AppUtils.md5(AppUtils.buildQueryString(hashmap) + RequestParams2.signingSalt);
		requestParams.addBodyParameter(RequestParams2.signatureKey, sign);

		httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.contactsList, requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Undoes the increment from onPullUpToRefresh so the failed page can be requested
				// again.
				if(pullUp && page > 1){
					page--;
				}
				//网络请求层隐藏,无网络时显示无网络页面
				loadingLayout.setVisibility(View.GONE);
				// Exception code 0 switches to the no-network page and hides the list; any other
				// code only shows a toast and keeps the current list.
				if(arg0.getExceptionCode() == 0){
					noNetLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else{
					Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				//网络请求层隐藏
				loadingLayout.setVisibility(View.GONE);
				handleResponse(arg0.result);
			}
			
		});
	}

	/**
	 * 根据返回结果显示相应的页面信息
	 * @param result
	 */
	protected void handleResponse(String result) {
		// The body is parsed twice: once generically to read code and msg, and only when code is 0
		// again as a full ContactsBean.
		CommonRespBean commonBean = JSON.parseObject(result, CommonRespBean.class);
		if(commonBean.code == 0){
			contactsBean = JSON.parseObject(result, ContactsBean.class);
			// A pull-down replaces the list. The first load and a retry leave both flags false and
			// append, but onResume and onClick have already emptied the list.
			if(pullDown){
				contacts.clear();
			}
			contacts.addAll(contactsBean.data.list);
			if(contacts.size()>0){
				noDataLayout.setVisibility(View.GONE);
				// The adapter is reused while it exists; after onPause it is null, so a new one is
				// created and attached.
				if(adapter==null){
					adapter = new ContactsAdapter(context, contacts);
					listView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				listView.setVisibility(View.VISIBLE);
				// Both listeners are set again after every successful non-empty load, replacing
				// the previous ones.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long id) {
						Intent intent = new Intent(context, ContactsDetailActivity.class);
						// Positions from this listener are one higher than indices in contacts:
						// position 1 maps to contacts.get(0).
						intent.putExtra("contacts_id",contacts.get(position - 1).id);
						startActivity(intent);
					}
				});
				listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						showDeleteDialog(position - 1);
						return true;
					}
				});
			}else{
				// This branch is taken only when the accumulated list is empty, so an empty later
				// page keeps the rows already shown.
				listView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}else if(commonBean.code == 404){
			//token失效,请重新登陆
			Toast.makeText(context, commonBean.msg, Toast.LENGTH_SHORT).show();
			// Code 404 clears the stored "mobile" value, opens the login screen and finishes the
			// host activity if it is still attached.
			PrefsUtils.putValue(context, "mobile", "");
			startActivity(new Intent(context, LoginActivity.class));
			if(getActivity() !=null){
				getActivity().finish();
			}
		}else{
			// For any other code a pull-up's page increment is undone and the server's msg is
			// shown.
			if(pullUp && page > 1){
				page--;
			}
			Toast.makeText(context, commonBean.msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 删除确认对话框提示
	 * @param position
	 */
	private void showDeleteDialog(final int position) {
		final ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setTitleVisibility(View.GONE);
		dialog.setMessage(context.getResources().getString(R.string.confirm_delete));
		// The confirm button first dismisses the dialog, then deletes the contact at the index
		// captured when the long press happened.
		dialog.setPositiveButton(context.getResources().getString(R.string.sure), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteContact(contacts.get(position).id, position);
			}
		});
		dialog.setNegativeButton(context.getResources().getString(R.string.cancle), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 联系人删除
	 */
	private void deleteContact(int contactsId, final int position) {
		// Uses the same signed parameter set as requestContacts, except that the contact "id"
		// replaces "cid" and "page".
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		HashMap<String, String> hashmap = new HashMap<String, String>();
		
		requestParams.addBodyParameter(RequestParams2.deviceKey,String.valueOf(1));
		requestParams.addBodyParameter(RequestParams2.uniqueIdKey,DeviceInfoUtils.getVersionName(context));
		requestParams.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
		requestParams.addBodyParameter(RequestParams2.versionKey,DeviceInfoUtils.getVersionName(context));
		requestParams.addBodyParameter(RequestParams2.KEY_VERSION_CODE,String.valueOf(DeviceInfoUtils.getVersionCode(context)));
		requestParams.addBodyParameter(RequestParams2.uidKey, userId);
		requestParams.addBodyParameter(RequestParams2.tokenKey, token);
		requestParams.addBodyParameter(RequestParams2.phoneCodeKey, "86");
		requestParams.addBodyParameter(RequestParams2.languageKey, "0");
		requestParams.addBodyParameter("id",String.valueOf(contactsId));
		
		hashmap.put(RequestParams2.deviceKey, String.valueOf(1));
		hashmap.put(RequestParams2.uniqueIdKey,DeviceInfoUtils.getVersionName(context));
		hashmap.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
		hashmap.put(RequestParams2.versionKey,DeviceInfoUtils.getVersionName(context));
		hashmap.put(RequestParams2.KEY_VERSION_CODE,String.valueOf(DeviceInfoUtils.getVersionCode(context)));
		hashmap.put(RequestParams2.tokenKey, token);
		hashmap.put(RequestParams2.uidKey, userId);
		hashmap.put(RequestParams2.phoneCodeKey, "86");
		hashmap.put(RequestParams2.languageKey, "0");
		hashmap.put("id",String.valueOf(contactsId));
		
		//签名:参数拼接加盐后取摘要
		String sign =  AppUtils.md5(AppUtils.buildQueryString(hashmap) + RequestParams2.signingSalt);
		requestParams.addBodyParameter(RequestParams2.signatureKey, sign);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.contactsDelete, requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				CommonRespBean commonBean = JSON.parseObject(arg0.result, CommonRespBean.class);
				if(commonBean.code == 0){
					// The row is removed locally by its captured index only after the server
					// answers with code 0; any other code leaves the list unchanged.
					contacts.remove(position);
					adapter.notifyDataSetChanged();
					Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, commonBean.msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	public void onPause() {
		super.onPause();
		// Dropping the adapter here makes the next successful load after onResume create and
		// attach a new one.
		adapter = null;
		MobclickAgent.onPageEnd("CustomerContactsFragment");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		context = null;
	}
	
	
	@OnClick({R.id.net_try})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.net_try: // 网络重试
				// Retry resets to page 1 and empties the list before checking the network again,
				// just as onResume does, but keeps the attached adapter.
				page = 1;
				contacts.clear();
				updateVisibility();
				break;
				
			default:
				break;
		}
	}
}
