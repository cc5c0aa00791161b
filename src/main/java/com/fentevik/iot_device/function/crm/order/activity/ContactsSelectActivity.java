/*
 * Lets the user pick a contact from a paged contacts list held on the server, and hands the chosen
 * id and name back to the calling screen as the activity result. onCreate reads the session and
 * intent extras and wires pull-to-refresh. getData then posts a signed request, and parseData
 * turns the reply into list rows or into one of the panels that the state field selects through
 * resetLayoutState. Pull-down resets currentPage to 1 and replaces the rows, while pull-up
 * increments it and appends. A long press asks for confirmation, and delUser deletes the contact
 * on the server before removing its row locally; the add, search and retry buttons open other
 * screens whose results onActivityResult handles.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.AddContactsActivity;
import com.fentevik.iot_device.activity.AddFollowActivity;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.adapter.ContactsAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.ContactsBean;
import com.fentevik.iot_device.bean.ContactsBean.ContactsList.ContactsInfo;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.CustomGifView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsSelectActivity extends Activity {
	private static String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	@ViewInject(R.id.contacts_title)
	private TextView title;
	@ViewInject(R.id.contacts_listview)
	private PullToRefreshListView mListView;
	/**
	 * Backing rows for the list: replaced on a fresh load, appended on pull-up, and indexed
	 * directly by the click, long-press and delete handlers, so its order must match what the list
	 * shows.
	 */
	private List<ContactsInfo> mList = new ArrayList<ContactsInfo>();
	private ContactsAdapter adapter;
	private String uid;
	private String token;
	/**
	 * Sent as "page"; it starts at 1, is reset to 1 on pull-down and is incremented before each
	 * pull-up request.
	 */
	public int currentPage = 1;// 当前页

	@ViewInject(R.id.loading_lay)
	private RelativeLayout loading;
	@ViewInject(R.id.list_nodata_rl)
	RelativeLayout list_nodata_rl;
	@ViewInject(R.id.air_nodata_iv)
	ImageView iv_no_data;
	@ViewInject(R.id.tv_no_data)
	TextView tv_no_data;
	@ViewInject(R.id.tv_add)
	TextView tv_add;

	// flag
	private int state;

	/**
	 * Which gesture started the current load. isDown makes parseData replace the rows and isUp
	 * makes it append; with both false (first load, retry, result reload) the rows are also
	 * replaced.
	 */
	protected boolean isDown;
	protected boolean isUp;
	private ContactsBean bean;
	private String user_id;
	private String user_name;
	/**
	 * 0 means no business filter: then no "bid" is sent and the search screen gets no business_id.
	 */
	private int business_id;
	/**
	 * Caller tag from the intent; 100 makes the add-contact screen receive mod_business_id and
	 * from instead of user_id.
	 */
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_select);
		ViewUtils.inject(this);
		MyApplication3.getInstance().addActivity(this);
		init();
		CustomGifView gif = (CustomGifView) loading
				.findViewById(R.id.home_loading_gif);
		gif.setMovieResource(R.drawable.loading_gif);
		// The first load runs with isDown and isUp both false, so parseData fills the list from
		// page 1.
		getData();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Session values from preferences; when they are missing, the empty defaults are still
		// sent and signed.
		uid = (String) PrefsUtils.getValue(this, "uid", "");
		token = (String) PrefsUtils.getValue(this, "token", "");
		// Optional; when empty, no "cid" filter is sent. The add path for callers other than 100
		// parses it with Integer.valueOf, which throws NumberFormatException on null or non-digit
		// text.
		user_id = this.getIntent().getStringExtra(USER_ID);
		business_id = this.getIntent().getIntExtra("business_id", 0);
		from = this.getIntent().getIntExtra("from", 0);
		user_name = this.getIntent().getStringExtra(USER_NAME);

		// 上拉加载下拉刷新设置
		AppUtils.setupPullToRefresh(mListView, this);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isDown = true;
				isUp = false;
				currentPage = 1;
				getData();
				// Hides the refresh indicator after a fixed 1300 ms, whether or not the request
				// has finished or failed.
				mListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mListView.onRefreshComplete();
					}
				}, 1300);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isDown = false;
				isUp = true;
				// Incremented before the request is sent; the new page's rows are appended because
				// isUp is true.
				currentPage++;
				getData();
				mListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mListView.onRefreshComplete();
					}
				}, 1300);
			}
		});
	}

	/**
	 * 网络获取联系人列表
	 */
	private void getData() {
		// Offline: shows the network-error panel (state 2), whose tv_add button then acts as a
		// reload.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.net_unconnect, Toast.LENGTH_SHORT)
					.show();
			state = 2;
			resetLayoutState();
			loading.setVisibility(View.GONE);
		} else {

			// 创建xUtils对象
			HttpUtils http = new HttpUtils(7000);
			// 设置请求参数
			RequestParams params = new RequestParams();

			// 获取参数mapd对象
			Map<String, String> map = new HashMap<String, String>();
			// 设置参数
			params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
			// Each body parameter is mirrored into map with the same value, and the signature is
			// computed from map only, so the two sets must be kept in step.
			params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils
					.getVersionName(ContactsSelectActivity.this));
			params.addBodyParameter(RequestParams2.uniqueIdKey,
					AppUtils.getUniqueId(ContactsSelectActivity.this));
			params.addBodyParameter(RequestParams2.appTypeKey, 0 + "");
			params.addBodyParameter(RequestParams2.languageKey,
					AppUtils.getLanguageCode(ContactsSelectActivity.this));

			params.addBodyParameter(RequestParams2.uidKey, uid);
			params.addBodyParameter(RequestParams2.tokenKey, token);
			params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
			if (!TextUtils.isEmpty(user_id)) {
				params.addBodyParameter("cid", user_id);
			}
			if (business_id != 0) {
				params.addBodyParameter("bid", String.valueOf(business_id));
			}
			params.addBodyParameter("page", String.valueOf(currentPage));
			// 放入参数
			map.put(RequestParams2.deviceKey, String.valueOf(1));
			map.put(RequestParams2.versionKey, DeviceInfoUtils
					.getVersionName(ContactsSelectActivity.this));
			map.put(RequestParams2.uniqueIdKey,
					AppUtils.getUniqueId(ContactsSelectActivity.this));
			map.put(RequestParams2.appTypeKey, 0 + "");
			map.put(RequestParams2.languageKey,
					AppUtils.getLanguageCode(ContactsSelectActivity.this));
			map.put(RequestParams2.tokenKey, token);
			map.put(RequestParams2.uidKey, uid);
			map.put(RequestParams2.phoneCodeKey, "86");
			if (!TextUtils.isEmpty(user_id)) {
				map.put("cid", user_id);
			}
			if (business_id != 0) {
				map.put("bid", String.valueOf(business_id));
			}
			// Last mirrored entry. The signature is the md5 of buildQueryString(map) with
			// signingSalt appended; it is added to the body but not to map.
			map.put("page", String.valueOf(currentPage));
			// 获取签名
			String signature = AppUtils.md5(AppUtils.buildQueryString(map)
					+ RequestParams2.signingSalt);
			// 添加签名参数
			params.addBodyParameter(RequestParams2.signatureKey, signature);

			// 发送请求
			http.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl
					+ ApiEndpoints.contactsList, params,
					new RequestCallBack<String>() {
						// 联网失败后的回调方法
						@Override
						public void onFailure(HttpException e, String arg1) {
							// Shows the same network-error panel as the offline branch, so tv_add
							// retries with the current page and gesture flags.
							Toast.makeText(ContactsSelectActivity.this,
									R.string.net_wrong, Toast.LENGTH_SHORT)
									.show();
							state = 2;
							resetLayoutState();
							loading.setVisibility(View.GONE);
						}

						// 联网成功回调函数
						@Override
						public void onSuccess(ResponseInfo<String> info) {
							// Hides the loading overlay before parsing, so it is gone even when
							// the reply carries an error code.
							loading.setVisibility(View.GONE);
							parseData(info.result);
						}
					});
		}
	}

	/**
	 * 解析数据
	 * 
	 * @param result
	 */
	protected void parseData(String result) {
		// Parses twice: first into CommonRespBean only to check code, then, when code is 0, into
		// ContactsBean for the rows. A null first parse leaves the screen unchanged.
		CommonRespBean commonRespBean = JSON.parseObject(result,
				CommonRespBean.class);
		if (commonRespBean != null) {
			if (commonRespBean.code == 0) {
				// 根据返回的code解析实体类
				bean = JSON.parseObject(result, ContactsBean.class);
				if (bean.code == 0) {
					// 如果是下拉刷新，要先清空原有的数据，集合
					if (isDown) {
						mList.clear();
					}
					// The title shows the server total from data.count, e.g. "(42)", not the
					// number of rows loaded so far.
					title.setText(getResources().getString(
							R.string.connect_people)
							+ "(" + bean.data.count + ")");
					// Together with the isDown check above, the rows are replaced on any load that
					// is not a pull-up; only pull-up keeps earlier pages.
					if (!isUp) {
						mList.clear();
					}
					mList.addAll(bean.data.list);
					// Size is checked after appending, so an empty later page still shows the
					// list; the empty panel (state 1) appears only when no rows are loaded at all.
					if (mList.size() > 0) {
						state = 0;
						resetLayoutState();
						// The adapter is built once from mList; later loads change mList and only
						// notify it.
						if (adapter == null) {
							adapter = new ContactsAdapter(this, mList);
							mListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						mListView.setVisibility(View.VISIBLE);

						// Both listeners are set again on every non-empty load, each replacing the
						// previous one.
						mListView
								.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Position minus one maps the clicked row to mList,
										// because the positions reported by the refreshable list
										// count its header row first; the first contact arrives as
										// 1 and reads mList.get(0). The caller receives contact_id
										// and contact_name with RESULT_OK.
										Intent intent = new Intent();
										intent.putExtra("contact_id",
												mList.get(position - 1).id);
										intent.putExtra("contact_name",
												mList.get(position - 1).name);
										setResult(RESULT_OK, intent);
										finish();
									}
								});
						// 设置长按删除
						mListView
								.getRefreshableView()
								.setOnItemLongClickListener(
										new OnItemLongClickListener() {

											@Override
											public boolean onItemLongClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {

												// Same one-row offset as the click handler;
												// returning true consumes the long press so no click
												// follows.
												showDeleteDialog(position - 1);
												return true;
											}
										});
					} else {
						mListView.setVisibility(View.GONE);
						state = 1;
						resetLayoutState();

					}
				} else {
					// Non-zero code in the full parse: the server message is shown, and state 3
					// leaves the visible panels as they are.
					Toast.makeText(this, bean.msg, Toast.LENGTH_SHORT).show();
					state = 3;
					resetLayoutState();
				}
			} else {
				// Non-zero code in the first parse only shows the server message when one is
				// present; state and layout stay as they were.
				if (!TextUtils.isEmpty(commonRespBean.msg)) {
					Toast.makeText(getApplicationContext(), commonRespBean.msg,
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Applies state: 0 shows the list, 1 shows the no-contacts panel labelled add, and 2 shows the
	 * network-error panel labelled reload; 3 and other values change nothing. The tv_add click
	 * handler reads the same state to choose between adding and reloading.
	 */
	private void resetLayoutState() {
		switch (state) {
		case 0:
			list_nodata_rl.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
		case 1:
			mListView.setVisibility(View.GONE);
			list_nodata_rl.setVisibility(View.VISIBLE);
			iv_no_data.setImageResource(R.mipmap.icon_no_contect_data);
			String no_data = getResources().getString(R.string.no_data);
			tv_no_data.setText(no_data);
			tv_add.setText(getResources().getString(R.string.add));
			break;
		case 2:
			mListView.setVisibility(View.GONE);
			list_nodata_rl.setVisibility(View.VISIBLE);
			iv_no_data.setImageResource(R.mipmap.icon_no_net);
			tv_no_data.setText(getResources().getString(R.string.net_wrong));
			tv_add.setText(getResources().getString(R.string.load_aging));
			break;
		case 3:

			break;
		}
	}

	/**
	 * 提示删除dialog
	 * 
	 * @param position
	 */
	private void showDeleteDialog(final int position) {
		// position is already an mList index; the confirm button dismisses the dialog and deletes
		// that contact by id, while cancel only dismisses it.
		final ConfirmDialog ad = new ConfirmDialog(this);
		ad.setTitleVisibility(View.GONE);
		ad.setMessage(getString(R.string.is_delete));
		ad.setPositiveButton(getString(R.string.sure), new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
				delUser(mList.get(position).id, position);
			}
		});
		ad.setNegativeButton(getString(R.string.cancle), new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});

	}

	/**
	 * 删除联系人
	 * 
	 * @param contactsId
	 *            数据
	 * @param position
	 *            位置
	 */
	private void delUser(int contactsId, final int position) {

		// 创建xUtils对象
		HttpUtils http = new HttpUtils();
		// 设置请求参数
		RequestParams params = new RequestParams();

		// 获取参数mapd对象
		Map<String, String> map = new HashMap<String, String>();
		// 设置参数
		params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
		// Sends the same signed parameter set as getData plus the contact "id", with no page or
		// filters, using HttpUtils' default timeout rather than 7000 ms.
		params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils
				.getVersionName(ContactsSelectActivity.this));
		params.addBodyParameter(RequestParams2.uniqueIdKey,
				AppUtils.getUniqueId(ContactsSelectActivity.this));
		params.addBodyParameter(RequestParams2.appTypeKey, 0 + "");
		params.addBodyParameter(RequestParams2.languageKey,
				AppUtils.getLanguageCode(ContactsSelectActivity.this));
		params.addBodyParameter(RequestParams2.uidKey, uid);
		params.addBodyParameter(RequestParams2.tokenKey, token);
		params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
		params.addBodyParameter("id", String.valueOf(contactsId));
		// 放入参数
		map.put(RequestParams2.deviceKey, String.valueOf(1));
		map.put(RequestParams2.versionKey, DeviceInfoUtils
				.getVersionName(ContactsSelectActivity.this));
		map.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(ContactsSelectActivity.this));
		map.put(RequestParams2.appTypeKey, 0 + "");
		map.put(RequestParams2.languageKey,
				AppUtils.getLanguageCode(ContactsSelectActivity.this));
		map.put(RequestParams2.tokenKey, token);
		map.put(RequestParams2.uidKey, uid);
		map.put(RequestParams2.phoneCodeKey, "86");
		map.put("id", String.valueOf(contactsId));
		// 获取签名
		String signature = AppUtils.md5(AppUtils.buildQueryString(map)
				+ RequestParams2.signingSalt);
		// 添加签名参数
		params.addBodyParameter(RequestParams2.signatureKey, signature);

		http.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl
				+ ApiEndpoints.contactsDelete, params,
				new RequestCallBack<String>() {
					// 联网失败后的回调方法
					@Override
					public void onFailure(HttpException e, String arg1) {
						Toast.makeText(ContactsSelectActivity.this,
								R.string.net_wrong, Toast.LENGTH_SHORT).show();
					}

					// 联网成功回调函数
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						CommonRespBean commonRespBean = JSON.parseObject(
								info.result, CommonRespBean.class);
						// On success the row is removed at the position captured when the dialog
						// opened, and the title count becomes mList.size(). For example, a title
						// of (42) with 10 rows loaded reads (9) after one deletion.
						if (commonRespBean.code == 0) {
							mList.remove(position);
							adapter.notifyDataSetChanged();
							title.setText(getResources().getString(
									R.string.connect_people)
									+ "(" + mList.size() + ")");
							Toast.makeText(ContactsSelectActivity.this,
									R.string.delete_success, Toast.LENGTH_SHORT)
									.show();
						} else {
							// On a non-zero code the list is left untouched and only the server
							// message is shown.
							Toast.makeText(ContactsSelectActivity.this,
									commonRespBean.msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * ViewUtils.inject in onCreate binds this method to the four listed ids.
	 */
	@OnClick({ R.id.contacts_back, R.id.contacts_add, R.id.contacts_search,
			R.id.tv_add })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contacts_back:
			finish();
			break;
		case R.id.contacts_add:
			// 跳转到添加联系人页面
			Intent intent = new Intent(this, AddContactsActivity.class);
			// For from 100, passes the business id and the from tag; any other caller passes
			// user_id as an Integer with isAddForOriginUser. Both paths use request code 100.
			if (from == 100) {
				intent.putExtra("mod_business_id", Integer.valueOf(business_id));
				intent.putExtra("from", from);
				intent.putExtra("user_name", user_name);
			} else {
				intent.putExtra("user_id", Integer.valueOf(user_id));
				intent.putExtra("user_name", user_name);
				intent.putExtra("isAddForOriginUser", true);
			}
			startActivityForResult(intent, 100);
			break;
		case R.id.contacts_search:
			// 跳转到搜索页面
			Intent intent2 = new Intent(this, SearchActivity.class);
			intent2.putExtra("search_type", 102);
			intent2.putExtra("for_sel", true);
			// Opens search in selection mode (for_sel) with type 102, passing only the filters
			// that are set.
			if (Integer.valueOf(business_id) != 0) {
				intent2.putExtra("business_id", Integer.valueOf(business_id));
			}
			if (!TextUtils.isEmpty(user_id)) {
				intent2.putExtra("user_id", Integer.valueOf(user_id));
			}
			startActivityForResult(intent2, 1);
			break;
		case R.id.tv_add:
			// The shared tv_add button follows state: 1 opens the add screen exactly as
			// contacts_add does, and 2 reloads after a fresh connectivity check; other states do
			// nothing.
			switch (state) {
			case 1:
				Intent intent1 = new Intent(this, AddContactsActivity.class);
				if (from == 100) {
					intent1.putExtra("mod_business_id", Integer.valueOf(business_id));
					intent1.putExtra("from", from);
					intent1.putExtra("user_name", user_name);
				} else {
					intent1.putExtra("user_id", Integer.valueOf(user_id));
					intent1.putExtra("user_name", user_name);
					intent1.putExtra("isAddForOriginUser", true);
				}
				startActivityForResult(intent1, 100);
				break;
			case 2:
				if (NetworkUtils.isNetworkAvailable(this)) {
					CustomGifView gif = (CustomGifView) loading
							.findViewById(R.id.home_loading_gif);
					gif.setMovieResource(R.drawable.loading_gif);
					getData();
				} else {
					Toast.makeText(this, R.string.net_unconnect,
							Toast.LENGTH_SHORT).show();
					state = 2;
					resetLayoutState();
				}
				break;
			}

			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen starts the refresh indicator, which calls the pull-down
		// listener and reloads page 1.
		mListView.setRefreshing();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode only, whatever the request code: 200 reloads with the current
		// page and gesture flags, and 300 forwards a contact picked on another screen.
		switch (resultCode) {
		case 200:
			getData();
			break;

		case 300:
			if (data != null) {
				// Renames the extras from contacts_id/contacts_name to the contact_id/contact_name
				// keys that the item click also uses, then closes with RESULT_OK; without data
				// nothing happens.
				int id = data.getIntExtra("contacts_id", 0);
				String name = data.getStringExtra("contacts_name");
				Intent intent = new Intent(this, AddFollowActivity.class);
				intent.putExtra("contact_id", id);
				intent.putExtra("contact_name", name);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

}
