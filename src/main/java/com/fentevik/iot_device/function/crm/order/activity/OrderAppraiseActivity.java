/*
 * Lets the user rate an order with stars, pick comment tags and add optional text, then submits
 * the appraisal. loadData reads order_id and, when online, requests the order's tags. Both
 * requests go through HttpHelper and return to success with request id 0 for tags and 1 for
 * submission, and parseData branches on that id. The tags become tappable views in the flow
 * layout, with their selection kept in mSelected at the same indices as tagList and the layout's
 * children. A network error from either request hides the form and shows a retry panel.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.bean.OrderTagBean;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.FlowLayout;
import com.fentevik.iot_device.view.RatingBar;
import com.fentevik.iot_device.view.RatingBar.OnRatingChangeListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderAppraiseActivity extends BaseActivity implements HttpCallBackListener2{

	@ViewInject(R.id.action_bar)
	private CustomActionBar actionBar;
	@ViewInject(R.id.actionbar_back)
	private ImageView back;
	@ViewInject(R.id.rating)
	private RatingBar ratingBar;
	@ViewInject(R.id.order_app_flowLayout)
	private FlowLayout mFlowLayout;
	@ViewInject(R.id.order_app_content)
	private EditText order_app_content;
	@ViewInject(R.id.submit_appraise)
	private Button submit_appraise;
	@ViewInject(R.id.net_try)
	private Button net_try;
	@ViewInject(R.id.order_app_contain)
	private LinearLayout containView;
	@ViewInject(R.id.no_net_rl)
	private RelativeLayout no_net;
	/**
	 * Whole stars from the rating bar, truncated by the int cast (3.5 becomes 3); 0 blocks
	 * submission.
	 */
	private int mScore;//评价分
	private ArrayList<String> tagList;
	/**
	 * One flag per tag, at the same index as tagList and the flow layout's children; null until
	 * the tags have loaded.
	 */
	private boolean mSelected[];
	private String order_id;
	private ArrayList<String> selTags;
	/**
	 * Comma-joined selected tags, rebuilt on every submit click.
	 */
	private String submitTags;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_appraise;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		
	}

	@Override
	protected void loadData() {
		actionBar.initialize(this);
		actionBar.updateActionBarTitle(getString(R.string.appraise_detail));
		back.setVisibility(View.VISIBLE);
		order_id = getIntent().getStringExtra("order_id");
		
		connect();
	}
	
	/**
	 * 加载页面数据
	 */
	private void connect() {
		// Offline shows only the no-network panel, whose retry button calls connect again; online
		// hides that panel and requests the tags.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			no_net.setVisibility(View.GONE);
			containView.setVisibility(View.VISIBLE);
			getData();
		} else {
			containView.setVisibility(View.GONE);
			no_net.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 网络获取初始页面订单标签数据
	 */
	private void getData() {
		// 获取参数mapd对象 
	    Map<String, String> map = new HashMap<String, String>();
	    
	    // 放入参数
	    map.put("order_id", order_id);
	    // Request id 0 marks this as the tag load in success.
	    HttpHelper.postRequestWithCallback2(getApplicationContext(), ApiEndpoints.backupBaseUrl+"order/commentTags?", map, 0, this);
	}

	@Override
	protected void initViewListener() {
		back.setOnClickListener(this);
		net_try.setOnClickListener(this);
		submit_appraise.setOnClickListener(this);
		ratingBar.setOnRatingChangeListener(new OnRatingChangeListener() {
			
			@Override
			public void onRatingChange(float ratingCount) {
				mScore = (int) ratingCount;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.net_try:
			connect();
			break;
		case R.id.submit_appraise:
			selTags = new ArrayList<String>();
			submitTags = "";
			// Collects the selected tags in order; if mSelected is null because tags never loaded,
			// none are collected and tags is sent empty. The join below turns indices 0 and 2 of
			// [A, B, C] into "A,C".
			for (int i = 0; mSelected != null && i < mSelected.length; i++) {
				if (mSelected[i]) {
					selTags.add(tagList.get(i));
				}
			}
			for (int i = 0; i < selTags.size(); i++) {
				if (i > 0 && i < selTags.size()) {
					submitTags += ",";
				}
				submitTags += selTags.get(i);
			}
			// The rating check runs after the tags are built, so a zero score only shows a toast
			// and nothing is sent.
			if (mScore == 0) {
				Toast.makeText(this, R.string.pls_sel_start, Toast.LENGTH_SHORT).show();
				return;
			}
			submitApp();
			break;
		}
	}
	
	/**
	 * 提交评价
	 */
	private void submitApp() {
		HashMap<String, String> params = new HashMap<String, String>();
    	params.put("order_id", order_id);
    	params.put("score", String.valueOf(mScore));
    	params.put("tags", submitTags);
    	// The comment is trimmed and sent only when non-empty; score and tags are always sent,
    	// tags possibly as an empty string.
    	if (!TextUtils.isEmpty(order_app_content.getText().toString().trim())) {
    		params.put("comment", order_app_content.getText().toString().trim());
		}
    	HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + "order/comment?", params, 1, this);
	}

	@Override
	public void success(int id, String response) {
		switch (id) {
		case 0:
			parseData(response, id);
			break;
		case 1:
			parseData(response, id);
			break;

		default:
			break;
		}
		
	}

	/**
	 * Shared by both requests, so a failed submit also replaces the form with the retry panel;
	 * retrying reloads the tags and resets the selection.
	 */
	@Override
	public void error(HttpException e) {
		containView.setVisibility(View.GONE);
		no_net.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 解析数据
	 * @param response
	 */
	private void parseData(String response, int id) {
		CommonRespBean bean = JSON.parseObject(response, CommonRespBean.class);
		// Code 0 branches on the request id; 404 clears the stored mobile value and opens login;
		// any other code shows the server message.
		if (bean.code == 0) {
			if (id == 0) {
				OrderTagBean orTagBean = JSON.parseObject(response, OrderTagBean.class);
				// mSelected and the layout are rebuilt from scratch, so every tag starts
				// unselected after each load. Children are added in tagList order, so
				// getChildAt(index) is the tapped view.
				mSelected = new boolean[orTagBean.data.tags.size()];
				tagList = new ArrayList<String>();
				tagList.addAll(orTagBean.data.tags);
				mFlowLayout.removeAllViews();
				for (int i = 0; i < tagList.size(); i++) {
					View view = LayoutInflater.from(this).inflate(R.layout.view_order_tags_normal, null);
					TextView textView = (TextView) view.findViewById(R.id.tv_content);
					textView.setText(tagList.get(i));
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					mFlowLayout.addView(view, params);
					final int index = i;
					view.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Toggles the flag and swaps the background between the selected and
							// normal drawables.
							if (mSelected[index]) {
								mSelected[index] = false;
								mFlowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_order_tags);
								((TextView)mFlowLayout.getChildAt(index).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.item_left));
							}else {
								mSelected[index] = true;
								mFlowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_order_tags_sel);
								((TextView)mFlowLayout.getChildAt(index).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.item_left));
							}
						}
					});
				}
			} else if (id == 1) {
				Toast.makeText(this, R.string.appraise_success, Toast.LENGTH_SHORT).show();
				// Result code 111 tells the caller that the appraisal was saved.
				setResult(111);
				finish();
			}
		}else if (bean.code == 404) {
			PrefsUtils.putValue(OrderAppraiseActivity.this, "mobile", "");
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			finish();
		}else {
			Toast.makeText(this, bean.msg, Toast.LENGTH_SHORT).show();
		}
	}

}
