/*
 * Shows a paged, pull-to-refresh list of messages of one type, taken from the launching intent and
 * fetched from a backend endpoint; tapping a row opens the detail screen its jump data points to.
 * onCreate injects the views, runs initData, then checkNetworkAndLoad, which calls loadMessages;
 * that request's callback passes the JSON body to handleResponse. The pull listeners set
 * pageIndex, refreshing and loadingMore before each load, and handleResponse reads them to decide
 * whether to clear, append or show an end-of-data hint. markRead posts a read mark for one
 * message, or without an id when given 0, and on success reloads page 1 and broadcasts so other
 * screens can refresh unread counts.
 */
package com.fentevik.iot_device.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.BusinessDetaiActivity;
import com.fentevik.iot_device.activity.CustomerDetailActivity;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.compressor.AirDetailActivity;
import com.fentevik.iot_device.activity.flowmeter.FlowDetailActivity;
import com.fentevik.iot_device.activity.potential.PotentialDetailActivity;
import com.fentevik.iot_device.activity.station.StationDetailActivity;
import com.fentevik.iot_device.adapter.MessageAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.MessageBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.activity.OrderDetailActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderFlowActivity;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.function.device.electricitymeter.activity.ElectricityDetailActivity;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//全包括：通知、服务消息、设备消息。都是打开是都是全部，把type告诉后台 查询时候过滤用

public class MessageActivity extends Activity implements OnClickListener {

	/**
	 * Filled by ViewUtils.inject in onCreate from the annotated ids; every injected field is null
	 * before that call, so nothing may touch them earlier.
	 */
	@ViewInject(R.id.action_bar)
	private CustomActionBar actionBar;

	@ViewInject(R.id.actionbar_back)
	private ImageView backButton;

	/**
	 * The action bar's save slot is reused as the mark-all-read button; handleResponse disables it
	 * when the server reports zero unread.
	 */
	@ViewInject(R.id.actionbar_save)
	private TextView markAllReadButton;

	/**
	 * Pull-to-refresh wrapper around the list; the item click handler subtracts one from the
	 * position, so row position 1 maps to messages index 0.
	 */
	@ViewInject(R.id.message_lv)
	private PullToRefreshListView messageListView;
	@ViewInject(R.id.message_no_data_rl)
	private RelativeLayout noDataLayout;
	@ViewInject(R.id.message_no_net_rl)
	private RelativeLayout noNetLayout;
	@ViewInject(R.id.loading_lay)
	private RelativeLayout loadingLayout;

	@ViewInject(R.id.net_try)
	private Button retryButton;

	/**
	 * userId and token come from the "uid" and "token" preferences; messageType comes from the
	 * intent's "type" extra and is sent with every list and mark-read request so the backend
	 * filters by it.
	 */
	private String userId, token, messageType;
	/**
	 * True only after a pull-down, telling handleResponse to drop old rows before adding the first
	 * page.
	 */
	protected boolean refreshing;
	/**
	 * True only after a pull-up; together with pageIndex above 1 it turns an empty page into a
	 * no-more-data toast instead of the empty view.
	 */
	protected boolean loadingMore;

	/**
	 * Created on the first non-empty page; markRead sets it back to null so the next load builds
	 * and binds a new one.
	 */
	private MessageAdapter adapter;
	/** 页码，第一页是1开始 */
	public int pageIndex = 1;

	/**
	 * Backing list shared by reference with the adapter, so clear or addAll followed by
	 * notifyDataSetChanged is enough to update the rows.
	 */
	private List<MessageBean.MessageDataBean.MessageList> messages = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// Must run after setContentView, because injection looks the annotated ids up in the
		// inflated layout.
		ViewUtils.inject(this);
		MyApplication3.getInstance().addActivity(this);
		
		// Runs before the action bar setup and first load, since it reads the type used by
		// loadMessages and attaches the listeners.
		initData();
		
		actionBar.initialize(this);
		backButton.setVisibility(View.VISIBLE);
		String markAllRead = getResources().getString(R.string.make_all_read);
		markAllReadButton.setText(markAllRead);
		markAllReadButton.setVisibility(View.VISIBLE);
		
		((CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif))
				.setMovieResource(R.drawable.loading_gif);
		//先联网加载
		checkNetworkAndLoad();
	}

	/**
	 * Posts the current pageIndex and type. Success shows the list, hides the no-network and
	 * loading layouts, and hands the body to handleResponse. Callers must set pageIndex first;
	 * this method never changes it.
	 */
	private void loadMessages() {
		Map<String, String> params = new HashMap<>();
		params.put("page", String.valueOf(pageIndex));
		params.put("type", messageType);
		
		HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl+ApiEndpoints.messageList, params, 0, new HttpCallBackListener2() {
			
			@Override
			public void success(int code, String result) {
				messageListView.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				
				handleResponse(result);
			}
			
			@Override
			public void error(HttpException e) {

				// Exception code 0 is handled as no connection and shows the no-network layout,
				// whose retry button calls checkNetworkAndLoad; any other code only toasts and
				// hides the list.
				if(e.getExceptionCode() == 0){
					messageListView.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
				}else {
					Toast.makeText(MessageActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
					messageListView.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
				}
				
			}
		});

	}
	
	/**
	 * Parses the body twice: first as CommonRespBean to read code and msg, and only when code is 0
	 * again as MessageBean to read the unread count and the list.
	 */
	private void handleResponse(String result) {
		CommonRespBean jsonGlobalBean = JSON.parseObject(result,CommonRespBean.class);
		if(jsonGlobalBean.code == 0){
			MessageBean jsonBean = JSON.parseObject(result, MessageBean.class);
			// Once disabled here, nothing in this class enables the button again.
			if(jsonBean.data.unreadCount == 0){
				AppUtils.setTextEnabled(MessageActivity.this, markAllReadButton, false);
			}
			// Title label follows the type: "order" gives the service-message label, "news" the
			// notification label, and any other value, null included, the device-message label;
			// the unread count is appended, e.g. 3 unread gives "(3)".
			if("order".equals(messageType)){
				actionBar.updateActionBarTitle(getResources().getString(R.string.service_message)+"("+jsonBean.data.unreadCount+")");
			}else if ("news".equals(messageType)) {
				actionBar.updateActionBarTitle(getResources().getString(R.string.notification)+"("+jsonBean.data.unreadCount+")");
			}else{
				actionBar.updateActionBarTitle(getResources().getString(R.string.device_message)+"("+jsonBean.data.unreadCount+")");	
			}
			// Only a pull-down clears; a pull-up appends, e.g. page 1 with 10 rows then page 2
			// with 10 rows leaves 20 rows.
			if (refreshing) {
				messages.clear();
			}
			if(jsonBean.data.list.size() > 0){
				messageListView.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				messages.addAll(jsonBean.data.list);
				
				// The first non-empty page creates and binds the adapter; later pages only notify
				// it of the change.
				if(adapter == null){
					adapter = new MessageAdapter(MessageActivity.this, messages);
					messageListView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				// A new listener replaces the previous one on every non-empty page; it reads the
				// shared messages list at click time, so it always sees the current rows.
				messageListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Dispatches on jump.source and then on jump.base: "0" opens the detail
						// screen plainly, while any other base adds the extra from_message=1. An
						// unread row (isRead 0) is marked read first; that request runs in the
						// background and, on success, reloads this list. A source matching no
						// branch does nothing.
						if(messages.get(position-1).jump.source.equals("order")){//订单
							if(messages.get(position-1).jump.base.equals("0")){
								if(messages.get(position-1).isRead==0){
									markRead(messages.get(position-1).id);
								}
								Intent intentOrderDetail = new Intent(MessageActivity.this, OrderDetailActivity.class);
								// Order screens receive the id converted to a String; the other
								// screens get jump.id as it is.
								intentOrderDetail.putExtra("order_id", String.valueOf(messages.get(position-1).jump.id));
								startActivity(intentOrderDetail);
							}else{
								if(messages.get(position-1).isRead==0){
									markRead(messages.get(position-1).id);
								}
								Intent intentOrderFlow = new Intent(MessageActivity.this,OrderFlowActivity.class);
								intentOrderFlow.putExtra("order_id", String.valueOf(messages.get(position-1).jump.id));
								startActivity(intentOrderFlow);
							}
						}else if(messages.get(position-1).jump.source.equals("device")){//设备
							if(messages.get(position-1).jump.base.equals("0")){
								if(messages.get(position-1).isRead==0){
									markRead(messages.get(position-1).id);
								}
								Intent intentAirDetail = new Intent(MessageActivity.this, AirDetailActivity.class);
								// A "device" source opens the compressor detail screen under the
								// "air_id" key.
								intentAirDetail.putExtra("air_id", messages.get(position-1).jump.id);
								startActivity(intentAirDetail);
							}else{
								if(messages.get(position-1).isRead==0){
									markRead(messages.get(position-1).id);
								}
								Intent intentAirDetail = new Intent(MessageActivity.this, AirDetailActivity.class);
								intentAirDetail.putExtra("air_id", messages.get(position-1).jump.id);
								intentAirDetail.putExtra("from_message", 1);
								startActivity(intentAirDetail);
							}
						}else if(messages.get(position-1).jump.source.equals("bussiness")){//商机
							if(messages.get(position-1).jump.base.equals("0")){
								if(messages.get(position-1).isRead==0){
									markRead(messages.get(position-1).id);
								}
								Intent intentBusinessDetail = new Intent(MessageActivity.this, BusinessDetaiActivity.class);
								intentBusinessDetail.putExtra("business_id", messages.get(position-1).jump.id);
								startActivity(intentBusinessDetail);
							}else{
								if(messages.get(position-1).isRead==0){
									markRead(messages.get(position-1).id);
								}
								Intent intentBusinessDetail = new Intent(MessageActivity.this, BusinessDetaiActivity.class);
								intentBusinessDetail.putExtra("business_id", messages.get(position-1).jump.id);
								intentBusinessDetail.putExtra("from_message", 1);
								startActivity(intentBusinessDetail);
							}
						}else if (messages.get(position-1).jump.source.equals("user")) {//客户
							if(messages.get(position-1).jump.base.equals("0")){
								if(messages.get(position-1).isRead==0){
									markRead(messages.get(position-1).id);
								}
								Intent intentCustomerDetail = new Intent(MessageActivity.this, CustomerDetailActivity.class);
								intentCustomerDetail.putExtra("user_id", messages.get(position-1).jump.id);
								startActivity(intentCustomerDetail);
							}else{
								if(messages.get(position-1).isRead==0){
									markRead(messages.get(position-1).id);
								}
								Intent intentCustomerDetail = new Intent(MessageActivity.this, CustomerDetailActivity.class);
								intentCustomerDetail.putExtra("user_id", messages.get(position-1).jump.id);
								intentCustomerDetail.putExtra("from_message", 1);
								startActivity(intentCustomerDetail);
							}
						}else if(messages.get(position-1).jump.source.equals("latent")){//意向
							if(messages.get(position-1).jump.base.equals("0")){
								if(messages.get(position-1).isRead==0){
									markRead(messages.get(position-1).id);
								}
								Intent intentPotentialDetail = new Intent(MessageActivity.this, PotentialDetailActivity.class);
								intentPotentialDetail.putExtra("potential_id", messages.get(position-1).jump.id);
								startActivity(intentPotentialDetail);
							}else{
								if(messages.get(position-1).isRead==0){
									markRead(messages.get(position-1).id);
								}
								Intent intentPotentialDetail = new Intent(MessageActivity.this, PotentialDetailActivity.class);
								intentPotentialDetail.putExtra("potential_id", messages.get(position-1).jump.id);
								intentPotentialDetail.putExtra("from_message", 1);
								startActivity(intentPotentialDetail);
							}
						}else if(messages.get(position-1).jump.source.equals("h5")){//网页
							if(messages.get(position-1).isRead==0){
								markRead(messages.get(position-1).id);
							}
							Intent intentWeb = new Intent(MessageActivity.this,MyWebActivity.class).putExtra("type", "text");
							intentWeb.putExtra("url", messages.get(position-1).jump.url);
							startActivity(intentWeb);
						}else if(messages.get(position-1).jump.source.equals("flow")){//流量计
							if(messages.get(position-1).jump.base.equals("0")){
								if(messages.get(position-1).isRead==0){
									markRead(messages.get(position-1).id);
								}
								Intent intentFlowDetail = new Intent(MessageActivity.this, FlowDetailActivity.class);
								// The flow screen also gets from=0; the electricity branch passes
								// from=1 and the station branch from=3 to tell those screens where
								// they were opened from.
								intentFlowDetail.putExtra("flow_detai_id", messages.get(position-1).jump.id);
								intentFlowDetail.putExtra("from", 0);
								startActivity(intentFlowDetail);
							}else{
								if(messages.get(position-1).isRead==0){
									markRead(messages.get(position-1).id);
								}
								Intent intentFlowDetail = new Intent(MessageActivity.this, FlowDetailActivity.class);
								intentFlowDetail.putExtra("flow_detai_id", messages.get(position-1).jump.id);
								intentFlowDetail.putExtra("from_message", 1);
								intentFlowDetail.putExtra("from", 0);
								startActivity(intentFlowDetail);
							}
						}else if(messages.get(position-1).jump.source.equals("elec")){//电度表
							if(messages.get(position-1).jump.base.equals("0")){
								if(messages.get(position-1).isRead==0){
									markRead(messages.get(position-1).id);
								}
								Intent intent = new Intent(MessageActivity.this, ElectricityDetailActivity.class);
								intent.putExtra("id", messages.get(position-1).jump.id);
								intent.putExtra("from", 1);
								startActivity(intent);
							}else{
								if(messages.get(position-1).isRead==0){
									markRead(messages.get(position-1).id);
								}
								Intent intentElectricityDetail = new Intent(MessageActivity.this, ElectricityDetailActivity.class);
								intentElectricityDetail.putExtra("id", messages.get(position-1).jump.id);
								intentElectricityDetail.putExtra("from_message", 1);
								intentElectricityDetail.putExtra("from", 1);
								startActivity(intentElectricityDetail);
							}
						}else if(messages.get(position-1).jump.source.equals("staiton")){//站点
							if(messages.get(position-1).jump.base.equals("0")){
								if(messages.get(position-1).isRead==0){
									markRead(messages.get(position-1).id);
								}
								Intent intentStationDetail = new Intent(MessageActivity.this, StationDetailActivity.class);
								// The station screen receives its id under the same
								// "flow_detai_id" key as the flow screen.
								intentStationDetail.putExtra("flow_detai_id", messages.get(position-1).jump.id);
								intentStationDetail.putExtra("from", 3);
								startActivity(intentStationDetail);
							}else{
								if(messages.get(position-1).isRead==0){
									markRead(messages.get(position-1).id);
								}
								Intent intentIntentStationDetail = new Intent(MessageActivity.this, StationDetailActivity.class);
								intentIntentStationDetail.putExtra("flow_detai_id", messages.get(position-1).jump.id);
								intentIntentStationDetail.putExtra("from_message", 1);
								intentIntentStationDetail.putExtra("from", 3);
								startActivity(intentIntentStationDetail);
							}
						}
						
					}
				});
			}else{
				//最后一页提示没有更多数据
				if(loadingMore && pageIndex>1){
					// Empty page while loading more past page 1: only a toast, so the rows already
					// shown stay. Otherwise, e.g. an empty first page, the list is hidden and the
					// no-data layout shown.
					Toast.makeText(MessageActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
				}else{
					messageListView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}
			
		}else if(jsonGlobalBean.code == 404){
			Toast.makeText(MessageActivity.this, jsonGlobalBean.msg, Toast.LENGTH_SHORT).show();
			PrefsUtils.putValue(MessageActivity.this, "mobile", "");
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			finish();
		}else{
			Toast.makeText(MessageActivity.this, jsonGlobalBean.msg, Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Reads the stored uid and token and the intent's type, lets AppUtils set up the
	 * pull-to-refresh list, then attaches the pull and click listeners.
	 */
	private void initData() {
		userId = (String) PrefsUtils.getValue(this, "uid", "");
		token = (String) PrefsUtils.getValue(this, "token", "");
		messageType = getIntent().getStringExtra("type");
		AppUtils.setupPullToRefresh(messageListView, this);
		// Pull-down reloads from page 1; pull-up asks for the next page. Both end the refresh
		// animation after 1300 ms whether or not the request has returned.
		messageListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = true;//下拉刷新标示
				loadingMore = false;
				if(NetworkUtils.isNetworkAvailable(MessageActivity.this)){
					// The page is reset only when the network is up, so an offline pull-down
					// leaves pageIndex and the rows unchanged.
					pageIndex = 1;
					loadMessages();
				}else{
					Toast.makeText(MessageActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
				}
				// finish the refresh animation after a short delay
				messageListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						messageListView.onRefreshComplete();
					}
				}, 1300);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = false;
				loadingMore = true;
				if(NetworkUtils.isNetworkAvailable(MessageActivity.this)){
					// Advances the page before loading, e.g. from 2 to 3, and only when online.
					pageIndex ++;
					loadMessages();
				}else{
					Toast.makeText(MessageActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
				}
				// finish the refresh animation after a short delay
				messageListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						messageListView.onRefreshComplete();
					}
				}, 1300);
			}
			
		});

		backButton.setOnClickListener(this);
		markAllReadButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
	}

	/**
	 * Handles the back button, the mark-all-read button and the retry button.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.actionbar_save:
			// The confirmation is offered only when at least one row is loaded.
			if(messages.size()!=0){
				showMarkAllReadDialog();
			}
			
			break;
		case R.id.net_try://重连
			checkNetworkAndLoad();
			break;
		}
	}
	
	/**
	 * Sends the type and, for a non-zero id, that message's id; the confirm dialog calls it with
	 * 0, so the request carries only the type. The failure and error callbacks are empty, so on
	 * those outcomes the list is left as it is.
	 */
	private void markRead(int messageId) {

		Map<String, String> params = new HashMap<>();
		params.put("type", messageType);
		if (messageId != 0) {
			params.put("id", String.valueOf(messageId));
		}
		
		// Uses the application context for the request and toasts, unlike loadMessages, which
		// passes the activity.
		HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.backupBaseUrl+ApiEndpoints.messageMarkAsRead, params, 0, new HttpCallBackListener() {
			
			@Override
			public void success(int code, String result) {
				CommonRespBean bean = JSON.parseObject(result, CommonRespBean.class);
				if(bean!=null){
					// A successful mark-read empties the list and drops the adapter, so the reload
					// below builds a fresh adapter and rebinds it. It reloads from the first
					// page of this type, then broadcasts so other screens can refresh their
					// unread counts.
					if (bean.code == 0) {
						messages.clear();
						adapter = null;
						pageIndex = 1;
						loadMessages();
						
						Intent intent = new Intent();
						intent.setAction(BroadcastActions.updateAppNotificationNum);
						sendBroadcast(intent);
					}else {
						Toast.makeText(getApplicationContext(), bean.msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void failure() {
				
			}
			
			@Override
			public void error(int code) {

			}
		});

	}
	
	
	/**
	 * Used by onCreate and by the retry button. Online, it hides the no-network layout, shows the
	 * list and loads the current page; offline, it toasts and shows the no-network layout instead.
	 */
	private void checkNetworkAndLoad() {
		if(NetworkUtils.isNetworkAvailable(this)){
			noNetLayout.setVisibility(View.GONE);
			messageListView.setVisibility(View.VISIBLE);
			loadMessages();
		}else {
			Toast.makeText(this, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
			loadingLayout.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
			messageListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a ConfirmDialog for mark-all-read: confirm dismisses it and calls markRead with 0,
	 * cancel only dismisses it.
	 */
	private void showMarkAllReadDialog() {
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setMessage(getResources().getString(R.string.confirm_make_all_read));
		confirmDialog.setPositiveButton( getResources().getString(R.string.sure), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				markRead(0);
				
			}
		});
		confirmDialog.setNegativeButton( getResources().getString(R.string.cancle), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				
			}
		});
	}
	
}
