/*
 * Shows a paged, pull-to-refresh list of users fetched from a signed POST to the user-list
 * endpoint. A tap returns the picked user's id and name to the host activity, and a long press
 * offers to delete that user. onResume resets state through init and loads page 1. The two pull
 * gestures set isDown or isUp and move currentPage before calling getData, whose callback either
 * replaces or extends the shared mList behind the adapter. onDetach nulls context, and every
 * network callback checks it to drop responses that arrive after the fragment has left.
 */
package com.fentevik.iot_device.function.crm.order.fragment;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.UserListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.function.crm.order.adapter.UserManageItemAdapter;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class SuperUserFragment extends Fragment {

	@ViewInject(R.id.super_user_listview)
	private PullToRefreshListView mListView;
	/**
	 * Created on the first non-empty response and wrapped around mList itself, so later changes to
	 * mList only need notifyDataSetChanged; onDetach resets it to null.
	 */
	private UserManageItemAdapter adapter;
	/**
	 * Single backing list for the adapter, the click handlers and delUser. List positions index
	 * into it after the one-row offset applied in the item listeners.
	 */
	private List<UserListBean.UserList.UserListDetail> mList = new ArrayList<UserListBean.UserList.UserListDetail>();
	/**
	 * 1-based page number sent as "currentPage". Pull-down resets it to 1 and pull-up increments
	 * it; failed or empty pull-ups step it back.
	 */
	private int currentPage;
	private String token;
	private String uid;
	private UserListBean bean;
	private Context context;
	/**
	 * Records which gesture started the latest request. onSuccess clears mList only after a
	 * pull-down, and page rollback happens only after a pull-up.
	 */
	private boolean isDown = false;
	private boolean isUp = false;

	protected static final int SCROLL_STOP = 0; // 停止滚动
	protected static final int SCROLL_UP = 0; // 向上滚动
	protected static final int SCROLL_DOWN = 0; // 向下滚动
	protected int mLastTopIndex;

	private int select_userid_key; // 选中的用户ID
	private int is_customer; // 是否客户角色

	@ViewInject(R.id.super_user_nodata_rl)
	private RelativeLayout nodata;

	@ViewInject(R.id.loading_lay)
	private RelativeLayout loading;

	@ViewInject(R.id.super_user_nomore)
	private TextView nomore;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept until onDetach clears it; the callbacks use null here as the signal that the
		// fragment is gone.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_super_user, container,
				false);
		// Fills the @ViewInject fields from the inflated layout, so loading, nodata, nomore and
		// mListView are only usable after this call.
		ViewUtils.inject(this, view);
		CustomGifView hgif = (CustomGifView) loading
				.findViewById(R.id.home_loading_gif);
		hgif.setMovieResource(R.drawable.loading_gif);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only while the fragment is marked visible to the user.
		if (getUserVisibleHint()) {
			init();
			if (NetworkUtils.isNetworkAvailable(context)) {
				// Empties the list before the first-page request, because onSuccess appends unless
				// the last gesture was a pull-down.
				mList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getData();
			} else {
				Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void init() {
		// Every resume restarts paging at page 1 and re-reads the picker extras and the stored uid
		// and token.
		currentPage = 1;
		select_userid_key = getActivity().getIntent().getIntExtra(
				"select_userid", 0);
		is_customer = getActivity().getIntent().getIntExtra("is_customer", 0);

		uid = (String) PrefsUtils.getValue(context, "uid", "");
		token = (String) PrefsUtils.getValue(context, "token", "");
		AppUtils.setupPullToRefresh(mListView, context);

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isDown = true;
						isUp = false;
						if (NetworkUtils.isNetworkAvailable(context)) {
							currentPage = 1;
							getData();
						} else {
							Toast.makeText(context, R.string.net_wrong,
									Toast.LENGTH_SHORT).show();
						}
						// Closes the refresh header after 1300 ms, whether or not the request has
						// answered.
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
						if (NetworkUtils.isNetworkAvailable(context)) {
							// For example, with page 2 shown, a pull-up requests page 3; onFailure
							// or an empty page 3 sets it back to 2, so the next pull-up asks for
							// page 3 again.
							currentPage += 1;
							getData();
						} else {
							Toast.makeText(context, R.string.net_wrong,
									Toast.LENGTH_SHORT).show();
						}
						mListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mListView.onRefreshComplete();
							}
						}, 1300);
					}
				});

	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		// Body fields sent to the server. The same keys and values, without the signature, are
		// copied into map below for signing.
		params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
		params.addBodyParameter(RequestParams2.versionKey,
				DeviceInfoUtils.getVersionName(context));
		params.addBodyParameter(RequestParams2.uniqueIdKey,
				AppUtils.getUniqueId(context));
		params.addBodyParameter(RequestParams2.appTypeKey, "0");
		params.addBodyParameter(RequestParams2.languageKey,
				AppUtils.getLanguageCode(context));
		params.addBodyParameter(RequestParams2.uidKey, uid);
		params.addBodyParameter(RequestParams2.tokenKey, token);
		params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
		params.addBodyParameter("isAddDevice", String.valueOf(5));

		params.addBodyParameter("userlevel", String.valueOf(2));
		params.addBodyParameter("currentPage", String.valueOf(currentPage));

		// Must mirror the body parameters exactly, since the server-side signature is computed
		// over the same set; a field added to params but not here would change the expected
		// signature.
		map.put(RequestParams2.deviceKey, String.valueOf(1));
		map.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
		map.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
		map.put(RequestParams2.appTypeKey, "0");
		map.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
		map.put(RequestParams2.tokenKey, token);
		map.put(RequestParams2.uidKey, uid);
		map.put(RequestParams2.phoneCodeKey, "86");

		map.put("isAddDevice", String.valueOf(5));
		map.put("userlevel", String.valueOf(2));
		map.put("currentPage", String.valueOf(currentPage));
		// The signature is the MD5 of the query string built from map with the salt appended, sent
		// as one more body field.
		String md5Str = AppUtils.buildQueryString(map);

		String signatureStr = md5Str + RequestParams2.signingSalt;
		String md5 = AppUtils.md5(signatureStr);
		params.addBodyParameter(RequestParams2.signatureKey, md5);

		httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl
				+ ApiEndpoints.userList, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String arg1) {
				// Undoes the pull-up increment so the failed page is requested again. This runs
				// before the context check, so paging stays consistent even after detach.
				if (isUp && currentPage > 1) {
					currentPage -= 1;
				}
				if (context == null) {
					return;
				}
				Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT)
						.show();
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (context == null) {
					return;
				}
				loading.setVisibility(View.GONE);
				bean = JSON.parseObject(responseInfo.result,
						UserListBean.class);
				// Code 0 means success. 404 is handled as an expired login, and any other code
				// only shows the server message.
				if (bean.code == 0) {
					if (isDown) {
						mList.clear();
					}
					// An empty page means "no more data" during a pull-up past page 1. Otherwise,
					// such as an empty first page, it shows the no-data view instead of the list.
					switch (bean.data.list.size()) {
					case 0:
						if (isUp && currentPage > 1) {
							currentPage -= 1;
							Toast.makeText(context, R.string.no_more_data,
									Toast.LENGTH_SHORT).show();
							mListView.onRefreshComplete();
						} else {
							mListView.setVisibility(View.GONE);
							nodata.setVisibility(View.VISIBLE);
						}
						break;
					default:
						mListView.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
						// Appends the page. After a pull-down mList was cleared above, so the list
						// then holds only page 1.
						mList.addAll(bean.data.list);
						if (adapter == null) {
							adapter = new UserManageItemAdapter(
									context, mList);
							mListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}

						// Listeners are reattached on every non-empty response; each reads mList
						// at click time, so they stay current.
						mListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										Intent intent = new Intent();
										// Positions from the list are one higher than mList
										// indexes, so position 1 maps to mList index 0.
										intent.putExtra(
												"user_id",
												mList.get(arg2 - 1).id);
										intent.putExtra(
												"user_name",
												mList.get(arg2 - 1).username);
										// Returns the chosen user to whoever started the host
										// activity, then closes it.
										getActivity().setResult(
												RESULT_CODE, intent);
										getActivity().finish();
									}
								});

						((ListView) mListView.getRefreshableView())
								.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

									@Override
									public boolean onItemLongClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										// Same one-row offset as the tap handler; the adjusted
										// index is passed on to the confirm dialog.
										showDeleteDialog(arg2 - 1);
										return true;
									}
								});
						break;
					}
				} else if (bean.code == 404) {
					// Treats 404 as a lost session: clears the stored mobile value, opens the
					// login screen and finishes the host activity if it is still attached.
					Toast.makeText(context, bean.msg,
							Toast.LENGTH_SHORT).show();
					PrefsUtils.putValue(context, "mobile", "");
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					if (getActivity() != null) {
						getActivity().finish();
					}
				} else {
					Toast.makeText(context, bean.msg,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Result code sent with the "user_id" and "user_name" extras when a user is picked.
	 */
	public static final int RESULT_CODE = 3;

	/**
	 * 删除用户
	 */
	private void delUser(final int id) {
		// Sends the same signed request shape as getData, with the user's "id" replacing the
		// paging fields. The list is only updated after the server answers with code 0.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
		params.addBodyParameter(RequestParams2.versionKey,
				DeviceInfoUtils.getVersionName(context));
		params.addBodyParameter(RequestParams2.uniqueIdKey,
				AppUtils.getUniqueId(context));
		params.addBodyParameter(RequestParams2.appTypeKey, "0");
		params.addBodyParameter(RequestParams2.languageKey,
				AppUtils.getLanguageCode(context));
		params.addBodyParameter(RequestParams2.uidKey, uid);
		params.addBodyParameter(RequestParams2.tokenKey, token);
		params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
		params.addBodyParameter("id", String.valueOf(id));

		map.put(RequestParams2.deviceKey, String.valueOf(1));
		map.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
		map.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
		map.put(RequestParams2.appTypeKey, "0");
		map.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
		map.put(RequestParams2.tokenKey, token);
		map.put(RequestParams2.uidKey, uid);
		map.put(RequestParams2.phoneCodeKey, "86");
		// Signed together with the common fields; omitting it here would make the signature not
		// match the body.
		map.put("id", String.valueOf(id));
		String md5Str = AppUtils.buildQueryString(map);

		String signatureStr = md5Str + RequestParams2.signingSalt;
		String md5 = AppUtils.md5(signatureStr);
		params.addBodyParameter(RequestParams2.signatureKey, md5);

		httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.userDelete,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (context == null) {
							return;
						}
						Toast.makeText(context, R.string.net_wrong,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (context == null) {
							return;
						}
						CommonRespBean infobean = JSON.parseObject(arg0.result,
								CommonRespBean.class);
						// Stops quietly if the response body parsed to nothing.
						if (infobean == null) {
							return;
						}
						if (infobean.code == 0) {
							// Removes only the first entry whose id matches and leaves the rest of
							// mList in order, then refreshes the adapter.
							for (int i = 0; i < mList.size(); i++) {
								if (mList.get(i).id == id) {
									mList.remove(i);
									break;
								}
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							Toast.makeText(context, R.string.delete_success,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, infobean.msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * position is an mList index that is only resolved to a user id when the user confirms.
	 */
	private void showDeleteDialog(final int position) {
		final ConfirmDialog ad = new ConfirmDialog(getActivity());
		ad.setTitleVisibility(View.GONE);
		ad.setMessage(context.getString(R.string.is_delete));
		ad.setPositiveButton(context.getString(R.string.sure), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				// Reads the id at confirm time, so a list change between the long press and the
				// confirm can point to a different entry.
				delUser(mList.get(position).id);
			}
		});
		ad.setNegativeButton(context.getString(R.string.cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing context makes pending callbacks return early. Clearing adapter makes the next
		// successful load build a fresh one.
		context = null;
		adapter = null;
	}

}
