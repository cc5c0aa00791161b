/*
 * Lets the user bind the app to a company's server by picking a company from a domain list, or
 * reset to the default server, and then restarts login. loadData fetches page 1 of the domain list
 * and fills the field with the company saved by an earlier choice. The picker dialog holds a
 * tentative pick in bTempBean, which becomes selectBean only on confirm. The sure button then
 * writes domain, checkToken, domainCompanyName and domainIsLogin to preferences and rewrites
 * ApiEndpoints.backupBaseUrl, the base URL other screens post to. Both sure and reset finish this
 * screen and open LoginActivity.
 */
package com.fentevik.iot_device.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.adapter.DomainSettingAdapter;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.function.home.bean.DomainListRespBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeepCopyUtil;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.MyProgressBar;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainChangeActivity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    private ImageView ivBack;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.bottom_line)
    private View viewLine;

    @ViewInject(R.id.domain_et)
    private TextView domainEt;
    @ViewInject(R.id.domain_arrow)
    private ImageView domainArrow;
    @ViewInject(R.id.domain_sure)
    private Button interfaceSure;
    @ViewInject(R.id.domain_reset)
    private Button interfaceReset;

    /**
     * Recreated each time the picker opens; the cancel and confirm listeners dismiss whichever
     * dialog is current.
     */
    private Dialog dialog;
    /**
     * Stays null if the request fails or the reply has no data, in which case the picker shows
     * no_domain instead of opening.
     */
    private List<DomainListRespBean.DataBean.ListBean> domainList;
    /**
     * The confirmed choice; it stays null until a pick is confirmed on this screen, even when a
     * saved company name is already shown in the field.
     */
    private DomainListRespBean.DataBean.ListBean selectBean;
    private MyProgressBar progressBar;
    /**
     * The row most recently tapped in the picker; cancel clears it, while confirm leaves it set
     * for the next opening.
     */
    private DomainListRespBean.DataBean.ListBean bTempBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_domain_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        progressBar = new MyProgressBar(this);
    }

    @Override
    protected void loadData() {
        tvTitle.setText(R.string.domain_setting);

        // The request is asynchronous, so domainList stays null until the reply arrives.
        loadDomainList();

        //获取已设置的公司
        String companyName = (String) PrefsUtils.getValue(this, "domainCompanyName", "");
        // Prefilling lets the sure button's empty check pass for a previously saved company
        // without a new pick.
        if (!TextUtils.isEmpty(companyName)){
            domainEt.setText(companyName);
        }

    }

    private void loadDomainList() {
        Map<String, String> map = new HashMap<>();
        map.put("currentPage","1");
        // Uses baseUrl rather than the switchable backupBaseUrl, and asks for page 1 only.
        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.baseUrl + "pack/domainlist?", map, 0, new HttpCallBackListener() {
            @Override
            public void success(int requestCode, String response) {

                // Parse errors are caught and only printed, which leaves domainList unchanged.
                try {
                    DomainListRespBean domainListRespBean = JSON.parseObject(response, DomainListRespBean.class);
                    if (domainListRespBean.data != null){
                        domainList = domainListRespBean.data.list;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures and error codes are ignored silently; the picker then reports that there
            // are no domains.
            @Override
            public void failure() {

            }

            @Override
            public void error(int code) {

            }
        });

    }

    @Override
    protected void initViewListener() {

    }

    @Override
    @OnClick({R.id.iv_back, R.id.domain_setting_rl, R.id.domain_sure, R.id.domain_reset,R.id.domain_read_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.domain_reset://重置
                // Restores the defaults: domain and company are cleared, checkToken goes back to
                // RequestParams2.signingSalt and backupBaseUrl points at baseUrl again, so later
                // requests go to the default server.
                PrefsUtils.putValue(this, "domain", "");
                PrefsUtils.putValue(this, "checkToken", RequestParams2.signingSalt);
                PrefsUtils.putValue(this, "domainCompanyName", "");
                PrefsUtils.putValue(this, "domainIsLogin","login");
                ApiEndpoints.backupBaseUrl = ApiEndpoints.baseUrl;

                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
                break;
            case R.id.domain_setting_rl://选择域名
                if (domainList == null || domainList.size() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.no_domain, Toast.LENGTH_SHORT).show();
                } else {
                    showDomainSelectDialog();
                }

                break;
            case R.id.domain_sure://确认
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // The field holds either a confirmed pick or the saved company name; if it is
                    // empty, neither exists and nothing is applied.
                    if (!TextUtils.isEmpty(domainEt.getText().toString().trim())) {
                        progressBar.showProgress(getString(R.string.login_ing));
                        applySelectedDomain();//选择域名
                    } else {
                        //绑定公司提交参数为空
                        Toast.makeText(this, R.string.empty_tips, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void applySelectedDomain() {

        // With no pick on this screen, the saved domain settings are kept and only domainIsLogin
        // is written.
        if (selectBean == null){
            //选择为空
            PrefsUtils.putValue(this, "domainIsLogin","login");

        }else {
            //选择不为空
            if (!selectBean.domain.contains("http://")) {
                PrefsUtils.putValue(getApplicationContext(), "domain", "http://" + selectBean.domain);
            } else {
                PrefsUtils.putValue(getApplicationContext(), "domain", selectBean.domain);
            }
            PrefsUtils.putValue(getApplicationContext(), "checkToken", selectBean.token);
            PrefsUtils.putValue(this, "domainCompanyName",selectBean.company);
            PrefsUtils.putValue(this, "domainIsLogin","login");
            // The trailing slash lets endpoint paths be appended directly, as in backupBaseUrl +
            // ApiEndpoints.departmentList.
            ApiEndpoints.backupBaseUrl = (selectBean.domain.contains("http://") ? "" : "http://") + selectBean.domain+"/";
        }
        // Login restarts so that later requests use the base URL just set.
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }

    private void showDomainSelectDialog() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.domain_select_dialog, null);
        dialog = AppUtils.createCenterDialog(this, view);
        // Outside touches and Back are both blocked, so only cancel or confirm closes the picker.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        ListView listView = (ListView) view.findViewById(R.id.dl_listView);
        Button cancel = (Button) view.findViewById(R.id.dl_tv_cancel);
        Button confirm = (Button) view.findViewById(R.id.dl_tv_submit);
        EditText etSearch = (EditText) view.findViewById(R.id.search_content);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                bTempBean = null;
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirming without tapping a row keeps the previous selection.
                if (bTempBean != null){
                    selectBean = bTempBean;
                    domainEt.setText(selectBean.company);
                }
            }
        });


        // The adapter gets a deep copy of domainList plus the current field text, so the rows it
        // shows are separate objects from domainList.
        final DomainSettingAdapter adapter = new DomainSettingAdapter(getApplicationContext(), DeepCopyUtil.deepCopy(domainList), domainEt.getText().toString(), new DomainSettingAdapter.OnItemViewClickListener() {
            @Override
            public void onItemClick(DomainListRespBean.DataBean.ListBean listBean) {
                bTempBean = listBean;
            }
        });

        Window dialogWindow = dialog.getWindow();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the search field inside
        // the dialog.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        etSearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Typing does nothing until the domain list has loaded.
                if (domainList == null || domainList.size() == 0) return;
                if (TextUtils.isEmpty(s)) {
                    // An empty query restores a full copy, passing the tentative pick's company,
                    // or "" when there is none, as the adapter's second argument.
                    adapter.setLists(DeepCopyUtil.deepCopy(domainList), bTempBean == null ? "" : bTempBean.company);
                } else {
                    List<DomainListRespBean.DataBean.ListBean> domainListResp = new ArrayList<DomainListRespBean.DataBean.ListBean>();
                    for (int i = 0; i < domainList.size(); i++) {
                        // Case-sensitive substring match on company; rows with a null company
                        // never match. For example, "Air" matches "Air Tools Co" but not "air
                        // tools".
                        if (domainList.get(i).company != null && domainList.get(i).company.contains(s.toString())) {
                            // For each match the whole list is deep-copied and entry i is taken,
                            // so every filtered row is a copy rather than the object in
                            // domainList.
                            domainListResp.add(DeepCopyUtil.deepCopy(domainList).get(i));
                        }
                    }
                    adapter.setLists(domainListResp, bTempBean == null ? "" : bTempBean.company);
                }

            }

            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            public void afterTextChanged(Editable s) {

            }
        });


        listView.setAdapter(adapter);
        dialog.show();
    }
}
