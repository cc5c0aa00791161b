/*
 * Runs a keyword search screen: on open, tags are built from a comma-separated history kept in
 * preferences, and each later non-empty edit of the search box updates that history and posts the
 * keyword to the search endpoint. Each response is flattened by buildSearchItems into title, item
 * and "last" rows for one RecyclerView adapter, which is created on the first result and reused
 * after that. Responses whose keyword no longer matches the trimmed box text are dropped, so
 * out-of-order replies cannot overwrite newer results. The savedKeyword field links successive
 * edits so that a keyword still being typed replaces its own history entry instead of adding new
 * ones.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.adapter.HomeSearchTypeAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.HomeSearchBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.FlowLayout;
import com.fentevik.iot_device.view.MyProgressBar;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeSearchActivity extends Activity {

	@ViewInject(R.id.search_content)
	private EditText searchContent;

	@ViewInject(R.id.no_net_rl)
	private RelativeLayout noNetLayout;

	@ViewInject(R.id.no_data_rl)
	private RelativeLayout noDataLayout;

	@ViewInject(R.id.home_search_lv)
	private RecyclerView searchRv;

	@ViewInject(R.id.home_search_history)
	private RelativeLayout searchHistory;

	@ViewInject(R.id.home_search_history_view)
	private FlowLayout historyList;

	@ViewInject(R.id.home_search_clear)
	private ImageView clearSearchContent;

	/**
	 * Stays null until the first non-empty result. Later results go to it through setData, so the
	 * layout manager is set only once.
	 */
	private HomeSearchTypeAdapter homeSearchTypeAdapter;

	// 当前输入过程中最近记录的关键字
	private String savedKeyword;

	// 进度条
	private MyProgressBar progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_search);

		// Must run before setSearchHistory and setListener, because both read the injected view
		// fields.
		ViewUtils.inject(this);

		MyApplication3.getInstance().addActivity(HomeSearchActivity.this);

		// Created before setListener is attached, so doSearch always finds a progress bar to show.
		progressbar = new MyProgressBar(HomeSearchActivity.this);

		// 获取历史记录
		setSearchHistory();
		setListener();
	}

	/**
	 * 历史记录填充
	 */
	private void setSearchHistory() {
		// History is newest-first, because the watcher puts each new keyword at the front. An
		// empty value hides the history panel.
		String history = (String) PrefsUtils.getValue(HomeSearchActivity.this,
				"search_history", "");
		if (!TextUtils.isEmpty(history)) {
			String[] h = history.split(",");

			// 只取前10条
			List<String> tempStrings = new ArrayList<>();
			// Keeps only the first 10 tokens. For example, 12 stored entries become the 10 newest.
			for (int i = 0; i < h.length; i++) {
				if (i < 10) {
					tempStrings.add(h[i]);
				}
			}

			// 去重
			List<String> tempStrings1 = new ArrayList<>();
			// Removes duplicates but keeps the first, newest occurrence and the original order.
			// For example, "lamp,fan,lamp" shows as lamp, fan.
			for (int i = 0; i < tempStrings.size(); i++) {
				if (!tempStrings1.contains(tempStrings.get(i))) {
					tempStrings1.add(tempStrings.get(i));
				}
			}

			// 超过10条时移除一条
			if (tempStrings1.size() > 10) {
				tempStrings1.remove(9);
			}

			// Clears old tags before adding new ones, so tags are never shown twice.
			historyList.removeAllViews();
			for (int i = 0; i < tempStrings1.size(); i++) {

				View childView = LayoutInflater.from(HomeSearchActivity.this)
						.inflate(R.layout.view_search_history_tags, null);

				final TextView tagText = (TextView) childView
						.findViewById(R.id.tv_content);
				tagText.setText(tempStrings1.get(i));

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				historyList.addView(childView, params);

				// setText below fires the watcher's afterTextChanged, which also moves the tapped
				// keyword to the front of the stored history.
				childView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						searchHistory.setVisibility(View.GONE);
						searchContent.setText(tagText.getText());
						searchContent.setSelection(searchContent.getText()
								.length());
						doSearch(tagText.getText().toString());
					}
				});
			}

			searchHistory.setVisibility(View.VISIBLE);
		} else {
			searchHistory.setVisibility(View.GONE);
		}

		// Focuses the box and forces the soft keyboard open, so the user can type as soon as the
		// screen appears.
		searchContent.setFocusable(true);
		searchContent.setFocusableInTouchMode(true);
		searchContent.requestFocus();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {

		// 搜索内容监听
		searchContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable keyword) {
				// Text made only of whitespace counts as empty. It resets savedKeyword, so the
				// next keyword typed starts a new history entry.
				if (!TextUtils.isEmpty(keyword.toString().trim())) {
					clearSearchContent.setVisibility(View.VISIBLE);
					searchHistory.setVisibility(View.GONE);

					// 将搜索内容记录
					String newKeyword = keyword.toString().trim();
					String tempHistory = (String) PrefsUtils.getValue(
							HomeSearchActivity.this, "search_history", "");
					// This runs on every text change and searches each time; a keyword that
					// extends or shortens the one just recorded replaces it, and at most 10
					// entries are stored.
					if (savedKeyword != null
							&& (newKeyword.startsWith(savedKeyword) || savedKeyword.startsWith(newKeyword))
							&& (tempHistory.equals(savedKeyword) || tempHistory.startsWith(savedKeyword + ","))) {
						// Removes the entry recorded for the previous keystroke. With savedKeyword
						// "lam", history "lam,fan" and new text "lamp", this leaves "fan".
						// Math.min covers history equal to "lam", where min(4, 3) = 3 leaves "".
						tempHistory = tempHistory.substring(Math.min(
								savedKeyword.length() + 1, tempHistory.length()));
					}
					// Updated only after the comparison above, which needs the previous value.
					savedKeyword = newKeyword;
					if (TextUtils.isEmpty(tempHistory)) {
						PrefsUtils.putValue(HomeSearchActivity.this,
								"search_history", newKeyword);
					} else {
						// Puts the new keyword first, followed by at most 9 older entries, so at
						// most 10 are stored. Copies of the keyword further back are not removed
						// here; setSearchHistory removes them when it displays the tags.
						String[] entries = tempHistory.split(",");
						StringBuilder kept = new StringBuilder(newKeyword);
						for (int i = 0; i < entries.length && i < 9; i++) {
							kept.append(",").append(entries[i]);
						}
						PrefsUtils.putValue(HomeSearchActivity.this,
								"search_history", kept.toString());
					}

					// 进行搜索
					doSearch(newKeyword);
				} else {
					savedKeyword = null;
					clearSearchContent.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 进行搜索
	 */
	private void doSearch(final String keyword) {

		// 加载进度条
		if (progressbar != null) {
			// Each call shows the progress bar, and both callbacks hide it again.
			progressbar.showProgress(getString(R.string.loading));
		}

		HashMap<String, String> requestParams = new HashMap<>();
		requestParams.put("kw", keyword);
		HttpHelper.postRequestWithCallback2(HomeSearchActivity.this,
				ApiEndpoints.backupBaseUrl + "Equipment/search?", requestParams,
				0, new HttpCallBackListener2() {

					@Override
					public void success(int requestCode, String response) {
						progressbar.hideProgress();
						// The bar is hidden before the stale check, so a dropped response still
						// clears it. The keyword is compared with the trimmed box text, the same
						// way it was built.
						if (!keyword.equals(searchContent.getText().toString().trim())) {
							return;
						}

						CommonRespBean commonRespBean = JSON.parseObject(
								response, CommonRespBean.class);
						// A response that cannot be parsed is shown as no data, not as a network
						// error.
						if (commonRespBean == null) {
							noNetLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
							searchRv.setVisibility(View.GONE);
						} else if (commonRespBean.code == 0) {
							// The same body is parsed a second time, now as the typed search
							// result, once code 0 confirms success.
							HomeSearchBean homeSearchBean = JSON.parseObject(
									response, HomeSearchBean.class);
							List<HomeSearchBean.HomeSearchData.HomeSearchList> homeSearchLists = buildSearchItems(homeSearchBean.data);
							// buildSearchItems returns null for empty data and an empty list when
							// every group is empty. Both cases fall through to the no-data view.
							if (homeSearchLists != null && homeSearchLists.size() > 0) {
								noNetLayout.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.GONE);
								searchRv.setVisibility(View.VISIBLE);

								if (homeSearchTypeAdapter == null) {
									homeSearchTypeAdapter = new HomeSearchTypeAdapter(
											HomeSearchActivity.this, keyword,
											homeSearchLists, null);
									searchRv.setLayoutManager(new LinearLayoutManager(
											getApplicationContext()));
									searchRv.setAdapter(homeSearchTypeAdapter);
								} else {
									homeSearchTypeAdapter.setData(keyword,
											homeSearchLists);
								}
							} else {
								if (noNetLayout.getVisibility() == View.VISIBLE) {
									noNetLayout.setVisibility(View.GONE);
								}
								if (searchRv.getVisibility() == View.VISIBLE) {
									searchRv.setVisibility(View.GONE);
								}
								noDataLayout.setVisibility(View.VISIBLE);
							}
						} else {
							// A non-zero code shows the server's msg as a toast, and the screen
							// then shows no data.
							AppUtils.showToast(getApplicationContext(),
									commonRespBean.msg, -1);

							noNetLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
							searchRv.setVisibility(View.GONE);
						}
					}

					@Override
					public void error(HttpException e) {
						progressbar.hideProgress();
						if (!keyword.equals(searchContent.getText().toString().trim())) {
							return;
						}

						if (noDataLayout.getVisibility() == View.VISIBLE) {
							noDataLayout.setVisibility(View.GONE);
						}
						if (searchRv.getVisibility() == View.VISIBLE) {
							searchRv.setVisibility(View.GONE);
						}
						// The no-network layout contains the net_try button, which runs the search
						// again.
						noNetLayout.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * 构建布局展示对象
	 */
	private List<HomeSearchBean.HomeSearchData.HomeSearchList> buildSearchItems(
			List<HomeSearchBean.HomeSearchData> homeSearchShowBeanList) {
		// Stays null when the input is null or empty, so callers must check for null as well as
		// for size.
		List<HomeSearchBean.HomeSearchData.HomeSearchList> homeSearchLists = null;
		if (homeSearchShowBeanList != null
				&& homeSearchShowBeanList.size() != 0) {
			homeSearchLists = new ArrayList<>();
			for (int i = 0; i < homeSearchShowBeanList.size(); i++) {
				if (homeSearchShowBeanList.get(i) != null
						&& homeSearchShowBeanList.get(i).list != null
						&& homeSearchShowBeanList.get(i).list.size() != 0) {
					// Adds one title row for each non-empty group. Groups that are null or have no
					// items add no rows at all.
					HomeSearchBean.HomeSearchData.HomeSearchList titleHomeSearch = new HomeSearchBean.HomeSearchData.HomeSearchList();
					titleHomeSearch.title = homeSearchShowBeanList.get(i).type;
					titleHomeSearch.type = "title";
					homeSearchLists.add(titleHomeSearch);

					for (int j = 0; j < homeSearchShowBeanList.get(i).list
							.size(); j++) {
						// Overwrites each item's type with its group's type, changing the parsed
						// beans in place. For example, a group "device" with two items and isMore
						// 1 gives four rows: a title, two items and a "last" row whose subType is
						// "device".
						homeSearchShowBeanList.get(i).list.get(j).type = homeSearchShowBeanList
								.get(i).type;
						homeSearchLists.add(homeSearchShowBeanList.get(i).list
								.get(j));
					}

					// A "last" row is added only when isMore equals 1. Its subType holds the group
					// type.
					if (homeSearchShowBeanList.get(i).isMore == 1) {
						HomeSearchBean.HomeSearchData.HomeSearchList lastHomeSearch = new HomeSearchBean.HomeSearchData.HomeSearchList();
						lastHomeSearch.type = "last";
						lastHomeSearch.subType = homeSearchShowBeanList.get(i).type;
						homeSearchLists.add(lastHomeSearch);
					}
				}
			}
		}
		return homeSearchLists;
	}

	@OnClick({ R.id.home_search_cancel, R.id.home_search_clear,
			R.id.home_search_clear_history, R.id.net_try })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_search_cancel:
			// Hides the keyboard before finish, so it does not stay open over the screen that
			// appears next.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchContent.getWindowToken(), 0);
			finish();
			break;
		case R.id.home_search_clear:
			// Setting empty text fires the watcher, which clears savedKeyword. The history panel
			// is not shown again here.
			searchContent.setText("");
			clearSearchContent.setVisibility(View.GONE);
			break;
		case R.id.home_search_clear_history:
			final ConfirmDialog confirmDialog = new ConfirmDialog(
					HomeSearchActivity.this);
			confirmDialog.setTitleVisibility(View.GONE);
			confirmDialog
					.setMessage(getResources().getString(R.string.confirm_delete));
			confirmDialog.setPositiveButton(
					getResources().getString(R.string.sure),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
							// Writes an empty string rather than removing the key.
							// setSearchHistory treats an empty value as no history.
							PrefsUtils.putValue(HomeSearchActivity.this,
									"search_history", "");
							searchHistory.setVisibility(View.GONE);
						}
					});
			confirmDialog.setNegativeButton(getResources().getString(R.string.cancle),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
						}
					});
			break;
		case R.id.net_try:
			// 进行搜索
			if (!TextUtils.isEmpty(searchContent.getText().toString().trim())) {
				doSearch(searchContent.getText().toString().trim());
			}
			break;
		default:
			break;
		}
	}
}
