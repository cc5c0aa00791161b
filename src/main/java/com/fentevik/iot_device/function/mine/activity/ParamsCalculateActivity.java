/*
 * Asks the server to convert a flow reading for a given pipe diameter and pressure, and shows the
 * answer. The user picks a diameter from a server-supplied list shown in a bottom dialog, types a
 * pressure and an input value, and mInputType decides whether that input is a working-condition
 * rate or a standard flow and which the result shows. Pressing submit checks the three inputs,
 * then calculate posts them and writes the returned value into tvResult. The diameter dialog is
 * built on the first successful list fetch and reused on later taps.
 */
package com.fentevik.iot_device.function.mine.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.function.mine.adapter.CalibreListAdapter;
import com.fentevik.iot_device.function.mine.bean.CalculateBean;
import com.fentevik.iot_device.function.mine.bean.CalibreListBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.view.MyProgressBar;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 参数计算
 */

public class ParamsCalculateActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(R.id.tvResult)
	private TextView tvResult;
	@ViewInject(R.id.btnSubmit)
	private TextView btnSubmit;
	@ViewInject(R.id.etInputContent)
	private EditText etInputContent;
	@ViewInject(R.id.etPress)
	private EditText etPress;
	@ViewInject(R.id.tvPipeDiameter)
	private TextView tvPipeDiameter;
	@ViewInject(R.id.tvInputTitle)
	private TextView tvInputTitle;
	@ViewInject(R.id.tvResultTitle)
	private TextView tvResultTitle;
	/**
	 * false means the input is a working-condition rate and the result a standard flow; true means
	 * the reverse. It also decides whether calculate sends the input as "speed" or as "flow".
	 */
	private boolean mInputType;
	/**
	 * Stays null until a diameter list arrives, and tvPipeDiameter taps use it to decide between
	 * fetching and reshowing.
	 */
	private Dialog mDialog;
	private MyProgressBar myProgressBar;

	private static final String TAG=ParamsCalculateActivity.class.getSimpleName();
	@Override
	protected int getLayoutId() {
		return R.layout.activity_calculate_params;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tvTitle.setText(R.string.parameter_calculate);
		myProgressBar=new MyProgressBar(this);
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initViewListener() {

	}

	@OnClick({R.id.iv_back, R.id.tvPipeDiameter, 2131231574, R.id.btnSubmit, R.id.ivCalculate})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
            case R.id.ivCalculate:
                // Switching direction clears the input and the old result, so nothing typed or
                // shown under the old units carries over.
                mInputType=!mInputType;
                etInputContent.setText("");
                tvResult.setText("");
                if (!mInputType) {
                    tvInputTitle.setText(getString(R.string.working_conditionrate_unit));
                    tvResultTitle.setText(getString(R.string.standardflow_unit));
                } else {
                    tvInputTitle.setText(getString(R.string.standardflow_unit));
                    tvResultTitle.setText(getString(R.string.working_conditionrate_unit));
                }
                break;
			case R.id.btnSubmit:
				// Checks run in the order pressure, diameter, input; the first empty one shows its
				// toast and stops, and the keyboard is hidden only once a pressure is present.
				if(TextUtils.isEmpty(etPress.getText())){
					Toast.makeText(getApplicationContext(),getString(R.string.pls_input_press),Toast.LENGTH_SHORT).show();
					return;
				}
                //收起键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etPress.getWindowToken(), 0);
				if(TextUtils.isEmpty(tvPipeDiameter.getText())){
					Toast.makeText(getApplicationContext(),getString(R.string.pls_sel_pipdiameter),Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(etInputContent.getText())){
					Toast.makeText(getApplicationContext(),getString(R.string.pls_input_content),Toast.LENGTH_SHORT).show();
					return;
				}
			// The three strings are passed as typed or picked, without trimming.
			calculate(tvPipeDiameter.getText().toString(),etPress.getText().toString(),etInputContent.getText().toString());// 参数计算：计算标准流量/工况流量
			break;
		case R.id.tvPipeDiameter:
			// If a fetch failed or brought no list, mDialog is still null and the next tap
			// requests the list again.
			if (mDialog == null) {
				getCalibreList(); // 显示管径 集合
			} else {
				mDialog.show();
			}
			break;

		}
	}

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

	/*
	    管径 流量 压强
	    参数计算：计算标准流量/工况流量
        */
	private void calculate(String tvPipeDiameter, String press, String flow) {
	// The input goes into exactly one of "speed" or "flow"; for example, with mInputType false and
	// an input of 120 the map holds diameter, press and speed=120.
	if (myProgressBar != null) {
		myProgressBar.showProgress(getString(R.string.submiting));
	}
	Map<String, String> map = new HashMap<>();
		map.put("diameter", tvPipeDiameter);
		map.put("press", press);
		if(!mInputType){
			map.put("speed", flow);
		}
		if(mInputType){
		map.put("flow", flow);
	}
	// Posts to the "tool/calculate" path under the backup base URL, tagged with the same path.
	HttpHelper.postRequestWithTag(getApplicationContext(),"tool/calculate", ApiEndpoints.backupBaseUrl+"tool/calculate?",  map, 0, new HttpCallBackListener() {
		@Override
		public void success(int code, String data){
			try {
				myProgressBar.hideProgress();
				// The body is parsed twice: first as CommonRespBean to check the code, then as
				// CalculateBean to read data.result, which is shown through String.valueOf.
				CommonRespBean bean= JSON.parseObject(data,CommonRespBean.class);
				if(bean!=null){
					if(bean.code==0){
						CalculateBean calculateBean= JSON.parseObject(data,CalculateBean.class);
						if(calculateBean.code==0){
							if(calculateBean.data!=null)
								tvResult.setText(String.valueOf(calculateBean.data.result));
						}else{
							Toast.makeText(getApplicationContext(),bean.msg,Toast.LENGTH_SHORT).show();
						}

					}else{
						Toast.makeText(getApplicationContext(),bean.msg,Toast.LENGTH_SHORT).show();
					}
				}

			}catch (Exception e){
				// Any exception while parsing or updating the view still hides the progress bar
				// and is only printed.
				myProgressBar.hideProgress();
				e.printStackTrace();
			}
		}

		@Override
		public void error(int code) {
		// Errors and failures hide the progress bar without a message.
		myProgressBar.hideProgress();
	}
	@Override
	public void failure() {
		myProgressBar.hideProgress();
	}
});
}

	private void getCalibreList() {
		// The list request sends no parameters and shows no progress bar; its error and failure
		// callbacks do nothing, so mDialog stays null.
		HttpHelper.postRequestWithTag(getApplicationContext(),"tool/calibrelist", ApiEndpoints.backupBaseUrl+"tool/calibrelist?",  null, 0, new HttpCallBackListener() {
			@Override
			public void success(int code, String data) {
				try {
					CommonRespBean bean = JSON.parseObject(data, CommonRespBean.class);
					if (bean != null) {
						if (bean.code == 0) {
							CalibreListBean calibreListBean = JSON.parseObject(data, CalibreListBean.class);
							if (calibreListBean != null) {
								if (calibreListBean.code == 0) {
									if (calibreListBean.data != null) {
										final List<String> list = calibreListBean.data.list;
										// The dialog is built only when both parses report code 0
										// and data is present; a non-zero code in either shows
										// that response's message.
										showCalibreListDialog(list);
									}
								} else {
									Toast.makeText(getApplicationContext(), calibreListBean.msg, Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(getApplicationContext(), bean.msg, Toast.LENGTH_SHORT).show();
						}

					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void error(int code) {

			}

			@Override
			public void failure() {

			}
		});
	}

	private void showCalibreListDialog(final List<String> list) {
		// The mDialog check keeps a later response from replacing a dialog already built, and a
		// null list builds and shows nothing.
		if(list!=null && mDialog==null){
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);
			mDialog = AppUtils.createBottomDialog(this, view);
			ListView listView=(ListView)view.findViewById(R.id.single_lv);
			CalibreListAdapter adapter=new CalibreListAdapter(this,list);
			listView.setAdapter(adapter);
			// The list is captured final so the click listener can read the chosen diameter by
			// position; picking one writes it to tvPipeDiameter and closes the dialog.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					tvPipeDiameter.setText(list.get(position));
					mDialog.dismiss();
				}
			});
		mDialog.show();
	}

}
}
