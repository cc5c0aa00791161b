/*
 * Shows staff grouped by department in a RecyclerView and lets the user open, pick, search, add or
 * delete an employee. onCreate clears the shared collections and calls getStaffList. Its HTTP
 * callback passes the JSON to handleStaffList, which fills everyDepEmployees, depNames and the
 * static staffList, then builds a MyAdapter and a DepartmentDecoration that draws department
 * headers from depNames. MyAdapter reads the static staffList directly, so all three collections
 * are cleared before every refetch. When the screen is opened with select_employee 2, tapping a
 * row returns that staff member to the caller with result code 102 instead of opening the detail
 * screen.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.EmployeeListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.DepartmentDecoration;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the back, add, department-row and search views registered in
 * initView; onClick dispatches on the view id.
 */
public class EmployeeActivity extends Activity implements OnClickListener {

	/**
	 * Covers the screen during the first load and is hidden on success, on error, and at once when
	 * there is no network; nothing here shows it again, so later reloads run without it.
	 */
	@ViewInject(R.id.loading_lay)
	private RelativeLayout mLoadingLay;

	/**
	 * Shown instead of the list when a successful response holds no staff.
	 */
	@ViewInject(R.id.employee_no_data_rl)
	private RelativeLayout noDataLay;

	@ViewInject(R.id.action_bar)
	private CustomActionBar actionBar;
	@ViewInject(R.id.actionbar_back)
	private ImageView actionbar_back;
	@ViewInject(R.id.actionbar_add_device1)
	private ImageView actionbar_add;
	private RecyclerView recyclerView;
	private MyAdapter adapter;
	/**
	 * Kept so handleStaffList can remove the previous decoration before adding a new one; without
	 * that, each reload would stack another set of department headers.
	 */
	private DepartmentDecoration itemDecoration;
	/**
	 * 选择模式,为2时点击员工返回所选员工
	 */
	private int selectMode;
	private String mUserId;
	private String mToken;
	private RelativeLayout rl;
	private LinearLayout ll;

	/**
	 * Flat list of every staff member in department order, which the adapter and decoration index
	 * by position. It is static so the nested MyAdapter can read it, and handleStaffList only
	 * appends, so it must be cleared before each fetch.
	 */
	private static ArrayList<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean> staffList = new ArrayList<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean>();
	/**
	 * 每个部门名字,key为部门第一个员工在staffList中所在位置
	 */
	private Map<Integer, String> depNames = new HashMap<Integer, String>();
	/**
	 * 每个部门下的员工,key为部门在列表中的序号
	 */
	private Map<Integer, List<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean>> everyDepEmployees = new HashMap<Integer, List<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employee);
		ViewUtils.inject(this);
		MyApplication3.getInstance().addActivity(this);
		actionBar.initialize(EmployeeActivity.this);
		actionbar_back.setVisibility(View.VISIBLE);
		actionbar_add.setVisibility(View.VISIBLE);
		CustomGifView mCGV = (CustomGifView) mLoadingLay
				.findViewById(R.id.home_loading_gif);
		mCGV.setMovieResource(R.drawable.loading_gif);

		// Must run before the fetch because it finds recyclerView and reads selectMode, which
		// handleStaffList and the click handlers rely on.
		initView();
		if (NetworkUtils.isNetworkAvailable(this)) {
			// handleStaffList appends to these collections, so skipping the clear would duplicate
			// rows and headers.
			staffList.clear();
			depNames.clear();
			everyDepEmployees.clear();
			getStaffList();
		} else {
			Toast.makeText(EmployeeActivity.this, R.string.net_unconnect,
					Toast.LENGTH_SHORT).show();
			mLoadingLay.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		// Both values are read from preferences with an empty-string default when not stored.
		mUserId = (String) PrefsUtils.getValue(this, "uid", "");
		mToken = (String) PrefsUtils.getValue(this, "token", "");
		// Defaults to 0 when the extra is absent; in this class only the value 2 changes
		// behaviour.
		selectMode = getIntent().getIntExtra("select_employee", 0);
		recyclerView = (RecyclerView) findViewById(R.id.employee_lv);
		rl = (RelativeLayout) findViewById(R.id.employee_rl);
		ll = (LinearLayout) findViewById(R.id.employee_search);
		rl.setOnClickListener(this);
		actionbar_back.setOnClickListener(this);
		actionbar_add.setOnClickListener(this);
		ll.setOnClickListener(this);

		// In selection mode the department entry row is hidden so the screen only offers picking a
		// person.
		if (selectMode == 2) {
			rl.setVisibility(View.GONE);
		} else {
			rl.setVisibility(View.VISIBLE);
		}
	}

	private void getStaffList() {

		Map<String, String> params = new HashMap<String, String>();
		// Posts with no parameters and request code 0; the response string goes to handleStaffList
		// only after the loading overlay is hidden.
		HttpHelper.postRequestWithCallback2(EmployeeActivity.this, ApiEndpoints.backupBaseUrl + ApiEndpoints.staffList, params,
				0, new HttpCallBackListener2() {

					@Override
					public void success(int postCode, String reponse) {
						mLoadingLay.setVisibility(View.GONE);
						handleStaffList(reponse);
					}

					@Override
					public void error(HttpException arg0) {
						// An exception code of 0 hides the overlay without a toast; any other code
						// also shows the network-error message.
						if (arg0.getExceptionCode() != 0) {
							Toast.makeText(EmployeeActivity.this,
									R.string.net_wrong, Toast.LENGTH_SHORT)
									.show();
						}
						mLoadingLay.setVisibility(View.GONE);
					}
				});
	}

	private void handleStaffList(String jsonData) {
		// The response is parsed first as CommonRespBean only to read code and msg, and is parsed
		// again as EmployeeListBean only when code is 0.
		CommonRespBean resp = JSON
				.parseObject(jsonData, CommonRespBean.class);
		if (resp.code == 0) {
			@SuppressWarnings("static-access")
			EmployeeListBean employeeList = JSON
					.parseObject(jsonData, EmployeeListBean.class);
			// The title is the employee string followed by the server's count in parentheses, e.g.
			// a count of 5 gives "...(5)".
			actionBar.updateActionBarTitle(getResources().getString(
					R.string.employee)
					+ "(" + employeeList.data.count + ")");

			List<EmployeeListBean.EmployeeList.EmployeeData> list = new ArrayList<EmployeeListBean.EmployeeList.EmployeeData>();
			list.addAll(employeeList.data.list);

			// Copies each department's staff into everyDepEmployees, keyed by the department's
			// index in the response list.
			for (int i = 0; i < list.size(); i++) {
				List<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean> employees = new ArrayList<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean>();
				for (int j = 0; j < list.get(i).staffList.size(); j++) {
					employees.add(list.get(i).staffList.get(j));
				}
				everyDepEmployees.put(i, employees);
			}
			// depNames is keyed by staffList's size just before a department's staff are appended,
			// i.e. the index of that department's first row. Example: A with 2 staff and B with 3
			// gives depNames {0:A, 2:B} and staffList [a1, a2, b1, b2, b3].
			for (int i = 0; i < everyDepEmployees.size(); i++) {
				depNames.put(staffList.size(), list.get(i).departmentName);
				for (int j = 0; j < everyDepEmployees.get(i).size(); j++) {
					staffList.add(everyDepEmployees.get(i).get(j));
				}
			}

			// An empty result hides the list and shows the no-data layout; the old adapter is left
			// attached.
			if (staffList.size() > 0) {
				noDataLay.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				if (adapter != null) {
					recyclerView.removeItemDecoration(itemDecoration);
				}
				// A new adapter, layout manager and decoration are built on every successful load
				// rather than updating the existing ones.
				adapter = new MyAdapter(staffList, EmployeeActivity.this);
				itemDecoration = new DepartmentDecoration(EmployeeActivity.this,
						Color.GRAY, 0.5f, 0.5f);
				itemDecoration.setDepartmentNames(depNames);
				// The 40dp header height is converted to pixels for the current density, e.g. 80
				// px at density 2.0.
				itemDecoration.setHeaderHeight((int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
								getResources().getDisplayMetrics()));
				recyclerView.addItemDecoration(itemDecoration);
				final LinearLayoutManager mLayoutManager = new LinearLayoutManager(
						EmployeeActivity.this);
				mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				recyclerView.setLayoutManager(mLayoutManager);
				recyclerView.setHasFixedSize(true);
				recyclerView.setAdapter(adapter);
				adapter.setOnItemClickListener(new MyAdapter.OnRecyclerViewItemClickListener() {

					@Override
					public void onItemClick(View view,
							EmployeeListBean.EmployeeList.EmployeeData.StaffListBean data) {
						// Selection mode returns the tapped staff member to the caller with result
						// code 102 and closes this screen.
						if (selectMode == 2) {
							Intent intent = new Intent(EmployeeActivity.this,
									ModBusinessActivity.class);
							Bundle bundle = new Bundle();
							bundle.putParcelable("staff", data);
							intent.putExtras(bundle);
							setResult(102, intent);
							EmployeeActivity.this.finish();
						} else {
							Intent intent = new Intent(EmployeeActivity.this,
									EmployeeDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putParcelable("staff", data);
							intent.putExtras(bundle);
							// Opened with request code 1; after an edit the detail screen returns
							// 300, which onActivityResult handles by reloading.
							startActivityForResult(intent, 1);
						}
					}
				});
				adapter.setOnItemLongClickListener(new MyAdapter.OnRecyclerViewItemLongClickListener() {

					@Override
					public void onItemLongClick(View view, int position) {
						// position comes from getAdapterPosition at click time and indexes the
						// static staffList, whose id is the one sent to the delete request.
						showDeleteDialog(staffList.get(position).id, position);
					}
				});
				adapter.setOnTipsListener(new MyAdapter.OnTipsListener() {

					@Override
					public void onTips(int positon) {
						// Only rows with a description open the re-invite dialog; the id must
						// parse as an int, or Integer.valueOf throws NumberFormatException.
						if (!TextUtils
								.isEmpty(staffList.get(positon).description)) {
							AppUtils.showReInviteDialog(EmployeeActivity.this,
									staffList.get(positon).description, 0,
									Integer.valueOf(staffList.get(positon).id));
						}
					}
				});
			} else {
				recyclerView.setVisibility(View.GONE);
				noDataLay.setVisibility(View.VISIBLE);
			}
		} else if (resp.code == 404) {
			// Code 404 is handled as a lost login: the message is shown, the stored mobile value
			// is emptied, the login screen opens and this screen finishes.
			Toast.makeText(EmployeeActivity.this, resp.msg, Toast.LENGTH_SHORT)
					.show();
			PrefsUtils.putValue(EmployeeActivity.this, "mobile", "");
			startActivity(new Intent(getApplicationContext(),
					LoginActivity.class));
			finish();
		} else {
			Toast.makeText(EmployeeActivity.this, resp.msg, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Binds each row from EmployeeActivity.staffList rather than the list passed to the
	 * constructor; the activity passes that same static list, so both refer to one object.
	 */
	public static class MyAdapter extends
			RecyclerView.Adapter<MyAdapter.StaffViewHolder> implements
			OnClickListener {

		private List<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean> staffList;
		private Context context;
		private OnRecyclerViewItemClickListener itemClickListener = null;
		private OnRecyclerViewItemLongClickListener itemLongClickListener = null;
		private OnTipsListener tipsListener;

		public MyAdapter(
				List<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean> staffList,
				Context context) {
			this.staffList = staffList;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// The staff bean comes from the row's tag, which onBindViewHolder sets on every bind.
			if (itemClickListener != null) {
				itemClickListener.onItemClick(v, (EmployeeListBean.EmployeeList.EmployeeData.StaffListBean) v
						.getTag());
			}
		}

		public static interface OnRecyclerViewItemClickListener {
			void onItemClick(View view,
					EmployeeListBean.EmployeeList.EmployeeData.StaffListBean employee);
		}

		public static interface OnRecyclerViewItemLongClickListener {
			void onItemLongClick(View view, int index);
		}

		public static interface OnTipsListener {
			void onTips(int positon);
		}

		public void setOnItemClickListener(
				OnRecyclerViewItemClickListener listener) {
			this.itemClickListener = listener;
		}

		public void setOnItemLongClickListener(
				OnRecyclerViewItemLongClickListener listener) {
			this.itemLongClickListener = listener;
		}

		public void setOnTipsListener(OnTipsListener listener) {
			this.tipsListener = listener;
		}

		@Override
		public StaffViewHolder onCreateViewHolder(ViewGroup viewGroup,
				int position) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.listview_item, viewGroup, false);
			StaffViewHolder staffViewHolder = new StaffViewHolder(view);
			// Registered once per created row view; the adapter's onClick then resolves the bound
			// staff member through the view tag.
			view.setOnClickListener(this);
			return staffViewHolder;
		}

		@Override
		public void onBindViewHolder(final StaffViewHolder holder,
				final int position) {
			// staff is taken by bind position, while the other fields use getAdapterPosition;
			// during a normal bind both give the same row.
			final EmployeeListBean.EmployeeList.EmployeeData.StaffListBean staff = EmployeeActivity.staffList
					.get(position);

			holder.nameView
					.setText(EmployeeActivity.staffList.get(holder.getAdapterPosition()).name);
			holder.jobView
					.setText(EmployeeActivity.staffList.get(holder.getAdapterPosition()).job);
			holder.statusView.setText(EmployeeActivity.staffList
					.get(holder.getAdapterPosition()).statusTip);
			// An empty tag is made INVISIBLE, so it keeps its space, whereas an empty subTip is
			// GONE and collapses.
			if (TextUtils.isEmpty(EmployeeActivity.staffList.get(holder.getAdapterPosition()).tag)) {
				holder.tagView.setVisibility(View.INVISIBLE);
			} else {
				holder.tagView.setText(EmployeeActivity.staffList.get(
						holder.getAdapterPosition()).tag);
				holder.tagView.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(EmployeeActivity.staffList.get(holder.getAdapterPosition()).subTip)) {
				holder.subTipView.setVisibility(View.GONE);
			} else {
				holder.subTipView.setText(EmployeeActivity.staffList.get(
						holder.getAdapterPosition()).subTip);
				holder.subTipView.setVisibility(View.VISIBLE);
			}
			// Color.parseColor throws IllegalArgumentException if the color string is not a valid
			// color, so every staff entry needs one.
			holder.statusView.setTextColor(Color.parseColor(EmployeeActivity.staffList.get(
					holder.getAdapterPosition()).color));
			if (!TextUtils.isEmpty(EmployeeActivity.staffList.get(holder.getAdapterPosition()).description)) {
				holder.helpIcon.setVisibility(View.VISIBLE);
			} else {
				holder.helpIcon.setVisibility(View.GONE);
			}
			// Rows with a description get a tips click listener bound to this position and the
			// staff bean as the tag.
			if (!TextUtils.isEmpty(staff.description)) {
				holder.tipsLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (tipsListener != null) {
							tipsListener.onTips(position);
						}
					}
				});
				holder.tipsLayout.setTag(staff);
			}
			// A fresh holder with no description only gets a tag and no listener. A recycled
			// holder showing a row with no description gets the position as its tag and a new
			// listener for that position; onTips in the activity ignores such rows because their
			// description is empty.
			if (holder.tipsLayout.getTag() == null) {
				holder.tipsLayout.setTag(staff);
			} else {
				if (holder.tipsLayout.getTag() != null
						&& !TextUtils.isEmpty(staff.description)) {
					holder.tipsLayout.setTag(staff);
				} else {
					holder.tipsLayout.setTag(position);
					holder.tipsLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (tipsListener != null) {
								tipsListener.onTips(position);
							}
						}
					});
				}
			}
			// The tag lets the shared onClick handler find the staff member without knowing the
			// position.
			holder.itemView.setTag(EmployeeActivity.staffList.get(position));
		}

		@Override
		public int getItemCount() {
			// Count comes from the static list, so clearing it and calling notifyDataSetChanged
			// empties the visible list at once.
			return EmployeeActivity.staffList.size();
		}

		class StaffViewHolder extends RecyclerView.ViewHolder {
			TextView nameView;
			ImageView helpIcon;
			TextView jobView;
			TextView statusView;
			ImageView iconView;
			TextView tagView;
			TextView subTipView;
			RelativeLayout tipsLayout;

			public StaffViewHolder(View itemView) {
				super(itemView);
				nameView = (TextView) itemView.findViewById(R.id.content);
				jobView = (TextView) itemView.findViewById(R.id.contacts_job);
				statusView = (TextView) itemView.findViewById(R.id.status);
				iconView = (ImageView) itemView.findViewById(R.id.content_icon);
				helpIcon = (ImageView) itemView.findViewById(R.id.iv_help);
				tagView = (TextView) itemView.findViewById(R.id.employee_tag);
				subTipView = (TextView) itemView
						.findViewById(R.id.employee_subtips);
				tipsLayout = (RelativeLayout) itemView
						.findViewById(R.id.employee_tips_ll);
				// The long-click listener is set once per holder and reads getAdapterPosition when
				// it fires; returning true consumes the event, so no normal click follows.
				itemView.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (itemLongClickListener != null) {
							itemLongClickListener.onItemLongClick(v,
									getAdapterPosition());
						}
						return true;
					}
				});
			}
		}

	}

	/**
	 * Positive button dismisses the dialog and starts the delete request; negative only dismisses.
	 */
	private void showDeleteDialog(final String id, final int positon) {
		final ConfirmDialog dialog = new ConfirmDialog(EmployeeActivity.this);
		dialog.setTitleVisibility(View.GONE);
		dialog.setMessage(getResources().getString(R.string.confirm_delete));
		dialog.setPositiveButton(getResources().getString(R.string.sure), new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteEmployee(id, positon);
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.cancle),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.employee_rl:
			startActivity(new Intent(EmployeeActivity.this,
					DepartmentActivity.class));
			break;
		case R.id.employee_search:
			Intent intent = new Intent(EmployeeActivity.this,
					SearchActivity.class);
			// Search type 104 plus the full staffList is passed; in selection mode for_sel is
			// added, and a picked result comes back through onActivityResult as RESULT_OK.
			intent.putExtra("search_type", 104);
			if (selectMode == 2) {
				intent.putExtra("for_sel", true);
			}
			intent.putParcelableArrayListExtra("employee_list", staffList);
			startActivityForResult(intent, 1);
			break;
		case R.id.actionbar_add_device1:
			// Request code 3; a 200 or 300 result triggers a reload in onActivityResult.
			startActivityForResult(new Intent(EmployeeActivity.this,
					ModEmployeeActivity.class), 3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results 300 and 200 both reload. The adapter is notified right after the list is cleared
		// so the RecyclerView never binds positions from the old list while the new request is in
		// flight.
		if (resultCode == 300) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				staffList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				depNames.clear();
				everyDepEmployees.clear();
				getStaffList();
			} else {
				Toast.makeText(EmployeeActivity.this, R.string.net_unconnect,
						Toast.LENGTH_SHORT).show();
			}
		} else if (resultCode == 200) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				staffList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				depNames.clear();
				everyDepEmployees.clear();
				getStaffList();
			} else {
				Toast.makeText(EmployeeActivity.this, R.string.net_unconnect,
						Toast.LENGTH_SHORT).show();
			}
		} else if (resultCode == RESULT_OK) {
			// A RESULT_OK result carrying data holds a staff member picked in search; it is
			// forwarded to the caller with result 102, the same as a tap in selection mode.
			if (data != null) {
				Bundle bundle = data.getExtras();
				EmployeeListBean.EmployeeList.EmployeeData.StaffListBean employee = bundle
						.getParcelable("staff");
				Intent intent = new Intent(EmployeeActivity.this,
						ModBusinessActivity.class);
				Bundle b = new Bundle();
				b.putParcelable("staff", employee);
				intent.putExtras(b);
				setResult(102, intent);
				EmployeeActivity.this.finish();
			}
		}
	}

	/**
	 * Sends the id with request code 1. On success the whole list is refetched instead of removing
	 * one row, and the success toast is shown even when the refetch is skipped for lack of
	 * network.
	 */
	private void deleteEmployee(String id, final int positon) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(id));
		HttpHelper.postRequestWithCallback2(EmployeeActivity.this, ApiEndpoints.backupBaseUrl + ApiEndpoints.staffDelete,
				params, 1, new HttpCallBackListener2() {

					@Override
					public void success(int postCode, String reponse) {
						CommonRespBean resp = JSON.parseObject(reponse,
								CommonRespBean.class);
						if (resp.code == 0) {
							if (NetworkUtils.isNetworkAvailable(EmployeeActivity.this)) {
								staffList.clear();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								depNames.clear();
								everyDepEmployees.clear();
								getStaffList();
							} else {
								Toast.makeText(EmployeeActivity.this,
										R.string.net_unconnect,
										Toast.LENGTH_SHORT).show();
							}
							Toast.makeText(EmployeeActivity.this,
									R.string.delete_success, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(EmployeeActivity.this, resp.msg,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void error(HttpException arg0) {
						// Unlike getStaffList, every error here shows the network-error toast,
						// whatever its exception code.
						Toast.makeText(EmployeeActivity.this,
								R.string.net_wrong, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
