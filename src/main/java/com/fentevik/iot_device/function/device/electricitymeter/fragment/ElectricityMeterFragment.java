/*
 * Shows electricity meters in three tabs (all, online, offline), each a child list fragment given
 * a serializable bean with status code 2, 1 or 0. A popup filter lets the user pick a customer
 * through another activity. The pick is held in the _temp fields and copied to userId and
 * customerName only on confirm, which then refreshes every tab with that id. Broadcasts registered
 * in initViews either refresh all tabs or delete one item by id, and onDestroy unregisters the
 * receiver. initViews must run before initData, which reads the launching intent's "ele_status" to
 * choose the starting tab.
 */
package com.fentevik.iot_device.function.device.electricitymeter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.activity.UserManageActivity2;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragmentForDevice;
import com.fentevik.iot_device.function.device.drymeter.adapter.SectionsPagerAdapter;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityMeterSectionsPagerBean;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 电量管理
 */
public class ElectricityMeterFragment extends BaseFragmentForDevice implements View.OnClickListener {
	
	/**
	 * ViewUtils.inject fills these fields, and initViews then reassigns them with findViewById, so
	 * they are set before initData uses them.
	 */
	@ViewInject(R.id.iv_right) ImageView iv_right;
	
	@ViewInject(R.id.iv_back) ImageView iv_back;
	
	@ViewInject(R.id.tv_title) TextView tv_title;
	
	@ViewInject(R.id.tabs) TabLayout mTabLayout;
	
	@ViewInject(R.id.viewPager_container) ViewPager mViewPager;
	
	@ViewInject(R.id.ll_search) LinearLayout ll_search;
	
	/**
	 * Set only by findViewById; initData hides it but still points its clicks at onClick, where it
	 * falls to the default branch.
	 */
	private ImageView iv_screening;
	
	/**
	 * A new PopupWindow is built on every showScreening call, and each dismiss handler checks for
	 * null and isShowing first.
	 */
	private PopupWindow window;
	
	/**
	 * Inflated once in initViews and reused by every popup, so each setScreening call replaces the
	 * listeners set on the same views before.
	 */
	private View air_sliding_menu;
	
	/**
	 * tv_customer and customer_del stay null until setScreening runs, which is why
	 * setUserVisibleHint checks both before touching them.
	 */
	private TextView tv_customer;
	
	private ImageView customer_del;
	
	
	/**
	 * Applied customer filter, where 0 means no filter; only the confirm button copies userId_temp
	 * into it, so closing the popup without confirming leaves it unchanged.
	 */
	private int userId = 0;
	
	/**
	 * Staged id shown in the popup; onActivityResult sets it from the picker, while the delete
	 * icon, reset and every dismiss clear it to 0.
	 */
	private int userId_temp = 0;
	
	private String customerName;
	
	/**
	 * Staged name that pairs with userId_temp and is cleared to "" together with it.
	 */
	private String customerName_temp;
	
	
	/**
	 * viewpager
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;
	
	/**
	 * Must be non-null when setViewPagerFragment runs, because a switch on a null String throws
	 * NullPointerException.
	 */
	private String ele_status;
	
	
	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = View.inflate(getActivity(), R.layout.activity_electricitymeter_list, null);
		ViewUtils.inject(fragView);
		iv_right = (ImageView) fragView.findViewById(R.id.iv_right);
		iv_screening = (ImageView) fragView.findViewById(R.id.iv_screening);
		iv_back = (ImageView) fragView.findViewById(R.id.iv_back);
		tv_title = (TextView) fragView.findViewById(R.id.tv_title);
		mTabLayout = (TabLayout) fragView.findViewById(R.id.tabs);
		mViewPager = (ViewPager) fragView.findViewById(R.id.viewPager_container);
		ll_search = (LinearLayout) fragView.findViewById(R.id.ll_search);
		// The filter layout is built once here, with no parent, and becomes the content of each
		// PopupWindow.
		air_sliding_menu = LayoutInflater.from(getActivity()).inflate(R.layout.air_sliding_menu, null);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastActions.updateElectricityListAction);
		intentFilter.addAction(BroadcastActions.deleteElectricityItemAction);
		// Registered on the host activity, so the matching unregisterReceiver is in onDestroy
		// rather than onDestroyView.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		return fragView;
	}
	
	@Override
	protected void initData() {
		iv_back.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the right icon's space in the title bar, while GONE removes the
		// screening icon's space.
		iv_right.setVisibility(View.INVISIBLE);
		iv_screening.setVisibility(View.GONE);
		iv_right.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_screening.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		ele_status = getActivity().getIntent().getStringExtra("ele_status");
		setViewPagerFragment();
	}
	
	@Override
	protected void setDefaultFragmentTitle(String title) {
		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// When the fragment is hidden, every tab reloads with an empty filter and both ids go back
		// to 0. The customer name stays, but setScreening shows nothing while userId is 0.
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			if (mSectionsPagerAdapter != null) {
				mSectionsPagerAdapter.refreshAllFragment("");
			}
			userId_temp = 0;
			userId = userId_temp;
			if (tv_customer != null && customer_del != null) {
				tv_customer.setText("");
				customer_del.setVisibility(View.GONE);
			}
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause so the analytics agent times this page.
		MobclickAgent.onPageStart("ElectricityMeterFragment");
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ElectricityMeterFragment");
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in initViews.
		getActivity().unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	@OnClick(R.id.ll_search)
	public void onClick(View view) {
		// This method receives the listeners set in initData and the @OnClick binding of
		// ll_search; iv_right and iv_screening reach the default branch.
		switch (view.getId()) {
			case R.id.iv_back:
				getActivity().onBackPressed();
				break;
			case R.id.ll_search:
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("search_type", 108);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 侧滑布局
	 */
	private void showScreening() {
		// Fills the whole window with the shared menu view, and touches outside it dismiss it.
		window = new PopupWindow(air_sliding_menu, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setOutsideTouchable(true);
		// On API 24 and up the popup is placed at an explicit y of the visible frame top plus the
		// tab bar's bottom, e.g. 72 + 200 = 272 px; older versions drop it below mTabLayout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Rect visibleFrame = new Rect();
			getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
			window.showAtLocation(mTabLayout, Gravity.NO_GRAVITY, 0, visibleFrame.top + mTabLayout.getBottom());
		} else {
			window.showAsDropDown(mTabLayout);
		}
		window.update();
		// Runs after the window exists because setScreening attaches the dismiss listener to this
		// window.
		setScreening();
	}
	
	private void setScreening() {
		air_sliding_menu.findViewById(R.id.air_sliding_shadow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (window != null && window.isShowing()) {
					window.dismiss();
				}
			}
		});
		((TextView) air_sliding_menu.findViewById(R.id.air_sliding_cancel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (window != null && window.isShowing()) {
							window.dismiss();
						}
					}
				});
		tv_customer = (TextView) air_sliding_menu.findViewById(R.id.air_sliding_follower);
		TextView tv_select_customer = (TextView) air_sliding_menu.findViewById(R.id.air_sliding_sel_follower);
		customer_del = (ImageView) air_sliding_menu.findViewById(R.id.air_sliding_del);
		// An applied filter is copied into the staged fields and shown, so confirming without
		// changes keeps it.
		if (userId != 0) {
			userId_temp = userId;
			customerName_temp = customerName;
			tv_customer.setText(customerName);
			customer_del.setVisibility(View.VISIBLE);
		} else {
			tv_customer.setText("");
			customer_del.setVisibility(View.GONE);
		}
		//选择
		tv_select_customer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), UserManageActivity2.class);
				// Request code 1 is not checked in onActivityResult, which looks only at result
				// code 101.
				startActivityForResult(intent, 1);
			}
		});
		//取消
		customer_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				userId_temp = 0;
				customerName_temp = "";
				tv_customer.setText(customerName_temp);
				customer_del.setVisibility(View.GONE);
			}
		});
		TextView air_sliding_sure = (TextView) air_sliding_menu.findViewById(R.id.air_sliding_sure);
		TextView air_sliding_reset = (TextView) air_sliding_menu.findViewById(R.id.air_sliding_reset);
		//确定
		air_sliding_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Applies the staged choice and reloads every tab with its id as text; with no
				// customer this sends "0", not the "" used by the other refresh calls.
				userId = userId_temp;
				customerName = customerName_temp;
				if (mSectionsPagerAdapter != null) {
					mSectionsPagerAdapter.refreshAllFragment(String.valueOf(userId));
				}
				if (window != null && window.isShowing()) {
					window.dismiss();
				}
				
			}
		});
		//重置
		air_sliding_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetScreening();
			}
		});
		// Every dismiss, including the one after confirm, clears the staged fields, while the
		// applied userId and customerName remain.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				resetScreening();
			}
		});
	}
	
	private void resetScreening() {
		userId_temp = 0;
		customerName_temp = "";
		// Requires setScreening to have run first, since tv_customer and customer_del are bound
		// there.
		tv_customer.setText(customerName_temp);
		customer_del.setVisibility(View.GONE);
	}
	
	/**
	 * Tablayout viewpager
	 */
	private void setViewPagerFragment() {
		// Uses the child fragment manager so the tab fragments belong to this fragment rather than
		// to the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
		final List<ElectricityMeterSectionsPagerBean> pagerBeans = new ArrayList<>();
		// Each bean holds a tab title, an empty string and a status code: 2 for all, 1 for online,
		// 0 for offline.
		pagerBeans.add(new ElectricityMeterSectionsPagerBean(getContext().getResources().getString(R.string.home_all), "", 2));
		pagerBeans.add(new ElectricityMeterSectionsPagerBean(getContext().getResources().getString(R.string.home_online), "", 1));
		pagerBeans.add(new ElectricityMeterSectionsPagerBean(getContext().getResources().getString(R.string.home_offline), "", 0));
		List<BaseFragment> baseFragmentList = new ArrayList<>();
		for (ElectricityMeterSectionsPagerBean pagerBean : pagerBeans) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("bundleBean", pagerBean);
			// Each tab reports its total when it finishes loading, and the title shows it as
			// "label(total)", the same text setTitle builds.
			BaseFragment airItemFragment = ElectricityMeterItemFragment.newInstance(bundle, new OnItemFragmentFinishLoadListener() {
				@Override
				public void onItemFragmentFinishLoadListener(int page_total) {
					tv_title.setText(getContext().getResources().getString(R.string.electricity_meter) + "(" + page_total + ")");
				}
			});
			baseFragmentList.add(airItemFragment);
		}
		mSectionsPagerAdapter.init(baseFragmentList);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// With three pages a limit of 3 keeps every tab's fragment alive while the user switches
		// tabs.
		mViewPager.setOffscreenPageLimit(3);
		mTabLayout.setupWithViewPager(mViewPager);
		// All three callbacks do nothing, so tab changes are handled only by setupWithViewPager.
		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				
			}
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				if (tab.getPosition() == 0) {
				}
			}
		});
		// "ele_all" selects tab 0 and "ele_online" tab 1; any other value leaves the pager on its
		// first page.
		switch (ele_status) {
			case "ele_all":
				mTabLayout.getTabAt(0).select();
				break;
			case "ele_online":
				mTabLayout.getTabAt(1).select();
				break;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The name is shown only if it is non-empty, but the delete icon follows the id alone, so
		// an id with an empty name shows the icon beside an unchanged label.
		if (resultCode == 101 && data != null) {
			userId_temp = data.getIntExtra("select_user_id", 0);
			customerName_temp = data.getStringExtra("select_user_name");
			if (!TextUtils.isEmpty(customerName_temp)) {
				tv_customer.setText(customerName_temp);
			}
			setFollowDelImg();
		}
	}
	
	private void setFollowDelImg() {
		// Shows the delete icon only when a customer is staged, that is when userId_temp is not 0.
		if (userId_temp != 0) {
			customer_del.setVisibility(View.VISIBLE);
		} else {
			customer_del.setVisibility(View.GONE);
		}
	}
	
	public void setTitle(int page_total) {
		// Formats the title as the meter label followed by the count in brackets, e.g. 12 gives
		// "label(12)".
		tv_title.setText(getContext().getResources().getString(R.string.electricity_meter) + "(" + page_total + ")");
	}
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// An update broadcast reloads all tabs with an empty filter, dropping any customer
				// filter in the lists while userId keeps its value.
				if (intent.getAction().equals(BroadcastActions.updateElectricityListAction)) {
					if (mSectionsPagerAdapter != null) {
						mSectionsPagerAdapter.refreshAllFragment("");
					}
				} else if (intent.getAction().equals(BroadcastActions.deleteElectricityItemAction)) {
					// Deletion is passed on only when the broadcast carries a non-empty "id"
					// extra.
					if (mSectionsPagerAdapter != null && intent != null && !TextUtils.isEmpty(intent.getStringExtra("id"))) {
						mSectionsPagerAdapter.deleteItemFragment(intent.getStringExtra("id"));
					}
				}
			}
		}
	};
}
