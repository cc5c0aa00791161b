/*
 * Creates or edits an energy-efficiency monitor that ties a name to a user, an air compressor, a
 * flowmeter and an electric meter, each stored as an id. With no "energy_id" extra the form starts
 * empty. With one, the four selector rows are hidden and loadDetail fetches the record so that
 * showDetail can fill in the name and all four ids. Picker screens report back through
 * onActivityResult, which branches on the result code, not the request code. Saving checks that
 * the name is filled and every id is nonzero, posts them to Energyefficiency/add, broadcasts
 * updateEnergyListAction on success and closes the screen.
 */
package com.fentevik.iot_device.activity.energy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.SingleInputActivity;
import com.fentevik.iot_device.activity.UserManageActivity2;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.energy.EnergyDetailMsgBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.function.crm.order.activity.AirCompressorSelectActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.MyProgressBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class AddEnergyActivity extends Activity {

    @ViewInject(R.id.add_energy_name)
    private TextView nameView;
    @ViewInject(R.id.add_energy_user)
    private TextView userView;
    @ViewInject(R.id.add_energy_air)
    private TextView airView;
    @ViewInject(R.id.add_energy_flow)
    private TextView flowView;
    @ViewInject(R.id.add_energy_ele)
    private TextView eleView;

    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_save2)
    private TextView saveButton;

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.add_energy_content)
    private ScrollView contentScroll;

    @ViewInject(R.id.add_energy_rl2)
    private RelativeLayout userRow;
    @ViewInject(R.id.add_energy_rl3)
    private RelativeLayout airRow;
    @ViewInject(R.id.add_energy_rl4)
    private RelativeLayout flowRow;
    @ViewInject(R.id.add_energy_rl5)
    private RelativeLayout eleRow;



    /**
     * Ids of the chosen user, compressor, flowmeter and electric meter. 0 means nothing is chosen,
     * and the save handler refuses to submit while any of them is 0.
     */
    private int userId, airId, flowId, eleId;

    /**
     * Non-empty only in edit mode. Its presence switches the title, hides the selector rows,
     * enables the retry fetch and is sent as "id" on save.
     */
    private String energyId;    // 能效id

    /**
     * Dialog shown while submit's request is in flight.
     */
    private MyProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_energy);
        // Injection must come right after setContentView and before any annotated field such as
        // actionBar is touched; the @OnClick handler is bound here too.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);

        actionBar.initialize(this);

        energyId = getIntent().getStringExtra("energy_id");

        progressBar = new MyProgressBar(this);

        // In edit mode the user and the three devices cannot be changed. Their ids come only from
        // the fetched detail, so until that arrives they stay 0 and a save stops at the user
        // check.
        if (TextUtils.isEmpty(energyId)) {
            actionBar.updateActionBarTitle(getResources().getString(R.string.add_energy_monitor));
        } else {
            actionBar.updateActionBarTitle(getResources().getString(R.string.edit_energy_monitor));

            userRow.setVisibility(View.GONE);
            airRow.setVisibility(View.GONE);
            flowRow.setVisibility(View.GONE);
            eleRow.setVisibility(View.GONE);

            loadDetail();
        }

        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);

    }

    /**
     * Fetches the record by energyId. On success it swaps the loading view for the form. An error
     * with exception code 0 shows the no-network panel, whose retry button calls this method
     * again; any other error only shows a toast.
     */
    private void loadDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(energyId));

        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.baseUrl + "Energyefficiency/detail?", params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int statusCode, String result) {
                loadingLayout.setVisibility(View.GONE);
                if (noNetLayout.getVisibility() == View.VISIBLE)
                    noNetLayout.setVisibility(View.GONE);
                if (contentScroll.getVisibility() == View.GONE)
                    contentScroll.setVisibility(View.VISIBLE);

                showDetail(result);
            }

            @Override
            public void error(HttpException error) {
                loadingLayout.setVisibility(View.GONE);

                if (error.getExceptionCode() == 0) {
                    contentScroll.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(AddEnergyActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Parses the reply twice: first as CommonRespBean to read code and msg, then, for code 0 only,
     * as EnergyDetailMsgBean for the data. Only the name label is filled, since the other rows are
     * hidden in edit mode.
     */
    private void showDetail(String result) {
        CommonRespBean respBean = JSON.parseObject(result, CommonRespBean.class);

        if (respBean.code == 0) {
            EnergyDetailMsgBean bean = JSON.parseObject(result, EnergyDetailMsgBean.class);
            nameView.setText(bean.data.baseInfo.p_name);

            // The ids arrive as strings; Integer.valueOf throws NumberFormatException if one is
            // empty or not a decimal integer.
            userId = Integer.valueOf(bean.data.baseInfo.user_id);
            airId = Integer.valueOf(bean.data.baseInfo.compressor_id);
            flowId = Integer.valueOf(bean.data.baseInfo.flowmeter_id);
            eleId = Integer.valueOf(bean.data.baseInfo.elec_id);
        } else if (respBean.code == 404) {
            Toast.makeText(AddEnergyActivity.this, respBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(this, "mobile", "");
            startActivity(new Intent(AddEnergyActivity.this, LoginActivity.class));
            finish();
        } else {
            Toast.makeText(AddEnergyActivity.this, respBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pickers are told apart by the result code they return, so the request codes 1 to 5 set
        // in onClick are never checked. A new picker needs a result code not already listed here.
        switch (resultCode) {
            // RESULT_OK carries the compressor choice as device_id and device_name.
            case Activity.RESULT_OK: {
                if (data != null) {
                    airId = data.getIntExtra("device_id", 0);
                    String name = data.getStringExtra("device_name");
                    airView.setText(name);
                }
                break;
            }

            case 100: {
                if (data != null) {
                    flowId = data.getIntExtra("flow_id", 0);
                    String name = data.getStringExtra("flow_name");
                    flowView.setText(name);
                }
                break;
            }

            // A new user makes the compressor, flowmeter and meter chosen for the previous user
            // stale, because those pickers are opened with user_id. clearSelections resets them to
            // 0 and blank.
            case 101: {
                if (data != null) {
                    userId = data.getIntExtra("select_user_id", 0);
                    String name = data.getStringExtra("select_user_name");
                    userView.setText(name);

                    clearSelections();
                }
                break;
            }

            case 200: {
                if (data != null) {
                    // ele_id comes back as a string. When it is empty the previous eleId is kept,
                    // while the label is still replaced.
                    if (!TextUtils.isEmpty(data.getStringExtra("ele_id")))
                        eleId = Integer.valueOf(data.getStringExtra("ele_id"));
                    String name = data.getStringExtra("ele_name");
                    eleView.setText(name);
                }
                break;
            }

            // 2029 carries the edited name as "complete_content".
            case 2029: {
                if (data != null) {
                    String content = data.getStringExtra("complete_content");
                    nameView.setText(content);
                }
                break;
            }
        }
    }


    /**
     * Resets the three user-dependent ids to 0 and blanks their labels, so the save checks require
     * them to be picked again.
     */
    private void clearSelections() {
        airId = 0;
        airView.setText("");
        flowId = 0;
        flowView.setText("");
        eleId = 0;
        eleView.setText("");
    }

    /**
     * xUtils binds this handler to every listed view id when ViewUtils.inject runs in onCreate.
     */
    @OnClick({R.id.actionbar_back, R.id.actionbar_save2, R.id.add_energy_rl1, R.id.add_energy_rl2, R.id.add_energy_rl3, R.id.add_energy_rl4,
                                R.id.add_energy_rl5, R.id.net_try})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                // Leaving goes through a confirmation dialog instead of finishing directly, as the
                // hardware back key does in onKeyDown.
                AppUtils.showFinishDialog(AddEnergyActivity.this, getResources().getString(R.string.edit_tips));
                break;

            case R.id.actionbar_save2:
                // Checks run in form order and stop at the first failure, so only one toast
                // appears per tap.
                if (TextUtils.isEmpty(nameView.getText().toString().trim())) {
                    Toast.makeText(AddEnergyActivity.this, R.string.pls_input_energy_name, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (userId == 0) {
                    Toast.makeText(AddEnergyActivity.this, R.string.pls_choose_user, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (airId == 0) {
                    Toast.makeText(AddEnergyActivity.this, R.string.pls_choose_air, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (flowId == 0) {
                    Toast.makeText(AddEnergyActivity.this, R.string.pls_choose_flow, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (eleId == 0) {
                    Toast.makeText(AddEnergyActivity.this, R.string.pls_choose_ele, Toast.LENGTH_SHORT).show();
                    return;
                }


                submit();
                break;

            case R.id.add_energy_rl1: {
                Intent intent = new Intent(AddEnergyActivity.this, SingleInputActivity.class);
                intent.putExtra("input_type", 29);
                // The current name is passed so the editor opens prefilled.
                intent.putExtra("input_content", nameView.getText().toString().trim());
                startActivityForResult(intent, 1);
                break;
            }

            case R.id.add_energy_rl2: {
                Intent intent = new Intent(AddEnergyActivity.this, UserManageActivity2.class);
                intent.putExtra("which_custom", 7);
                startActivityForResult(intent, 2);
                break;
            }

            case R.id.add_energy_rl3: {
                // The compressor, flowmeter and meter pickers all receive the chosen user_id, so
                // each one is blocked until a user is picked.
                if (userId == 0) {
                    Toast.makeText(AddEnergyActivity.this, R.string.pls_choose_user, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(AddEnergyActivity.this, AirCompressorSelectActivity.class);
                intent.putExtra("user_id", userId);
                startActivityForResult(intent, 3);
                break;
            }

            case R.id.add_energy_rl4: {
                if (userId == 0) {
                    Toast.makeText(AddEnergyActivity.this, R.string.pls_choose_user, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(AddEnergyActivity.this, FlowSelectActivity.class);
                intent.putExtra("user_id", userId);
                startActivityForResult(intent, 4);
                break;
            }

            case R.id.add_energy_rl5: {
                if (userId == 0) {
                    Toast.makeText(AddEnergyActivity.this, R.string.pls_choose_user, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(AddEnergyActivity.this, ElectricSelectActivity.class);
                intent.putExtra("user_id", userId);
                startActivityForResult(intent, 5);
                break;
            }

            case R.id.net_try: {
                // Retry refetches only in edit mode; add mode has no record to load.
                if (!TextUtils.isEmpty(energyId))
                    loadDetail();
                break;
            }


        }
    }


    /**
     * The save button stays disabled and a progress dialog stays up for the life of the request,
     * so a second tap cannot post again. Both callbacks undo this.
     */
    private void submit() {
        AppUtils.setTextEnabled(AddEnergyActivity.this, saveButton, false);
        if (progressBar != null)
            progressBar.showProgress(getString(R.string.submiting));

        HashMap<String, String> params = new HashMap<>();
        params.put("p_name", nameView.getText().toString().trim());
        params.put("user_id", String.valueOf(userId));
        params.put("compressor_id", String.valueOf(airId));
        params.put("flowmeter_id", String.valueOf(flowId));
        params.put("elec_id", String.valueOf(eleId));
        // id is sent only in edit mode; apart from the field values, this is the only thing that
        // differs between an add request and an edit request.
        if (!TextUtils.isEmpty(energyId))
            params.put("id", energyId);


        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.baseUrl + "Energyefficiency/add?", params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int statusCode, String result) {
                AppUtils.setTextEnabled(AddEnergyActivity.this, saveButton, true);
                progressBar.hideProgress();

                CommonRespBean respBean = JSON.parseObject(result, CommonRespBean.class);
                if (respBean.code == 0) {
                    Toast.makeText(AddEnergyActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();

                    // The broadcast lets a registered list screen reload after the save.
                    Intent intent = new Intent(BroadcastActions.updateEnergyListAction);
                    sendBroadcast(intent);

                    finish();
                } else {
                    // A rejected save shows the server message and keeps the form open for
                    // correction.
                    Toast.makeText(AddEnergyActivity.this, respBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException error) {
                // A network error only restores the button. No message is shown, and the form
                // stays open for another try.
                AppUtils.setTextEnabled(AddEnergyActivity.this, saveButton, true);
                progressBar.hideProgress();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity is not finished before the dialog
        // is answered.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppUtils.showFinishDialog(AddEnergyActivity.this, getString(R.string.edit_tips));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
