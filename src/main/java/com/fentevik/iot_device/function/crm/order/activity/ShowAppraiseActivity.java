/*
 * Shows the saved appraisal of one order: a star score, a comment text and a row of tag chips.
 * loadData prepares the action bar and loading animation, reads the order id, then calls connect.
 * connect either posts the id to the comment endpoint or shows the no-network panel. The activity
 * is its own HttpCallBackListener2, so replies arrive in success or error. success hands the body
 * to parseData, which fills the views or falls back to the no-network panel, where net_try reruns
 * connect.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.bean.AppraiseBean;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.FlowLayout;
import com.fentevik.iot_device.view.RatingBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * 查看评价
 */

public class ShowAppraiseActivity extends BaseActivity implements HttpCallBackListener2{

    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;

    @ViewInject(R.id.rating)
    private RatingBar ratingBar;

    @ViewInject(R.id.actionbar_back)
    private ImageView back;

    @ViewInject(R.id.order_app_flowLayout)
    private FlowLayout flowLayout;

    @ViewInject(R.id.order_app_content)
    private TextView order_app_content;

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;

    @ViewInject(R.id.order_app_contain)
    private LinearLayout containView;

    @ViewInject(R.id.no_net_rl)
    private RelativeLayout no_net;
    @ViewInject(R.id.net_try)
    private Button net_try;

    /**
     * Read once in loadData and reused by every retry through connect.
     */
    private String order_id;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_appraise;
    }

    @Override
    protected void initView(Bundle mSavedInstanceState) {

    }

    @Override
    protected void loadData() {
        actionBar.initialize(ShowAppraiseActivity.this);
        actionBar.updateActionBarTitle(getString(R.string.appraise_detail));

        back.setVisibility(View.VISIBLE);

        CustomGifView gifview = (CustomGifView) loading
                .findViewById(R.id.home_loading_gif);
        gifview.setMovieResource(R.drawable.loading_gif);

        order_id = getIntent().getStringExtra("order_id");

        // Called only after order_id is set, because getData sends it.
        connect();
    }

    /**
     * Checks connectivity before requesting. Exactly one of the content panel and the no-network
     * panel is visible at a time. The loading overlay stays shown until the reply is handled.
     */
    private void connect() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            no_net.setVisibility(View.GONE);
            containView.setVisibility(View.VISIBLE);
            loading.setVisibility(View.VISIBLE);
            getData();
        } else {
            loading.setVisibility(View.GONE);
            containView.setVisibility(View.GONE);
            no_net.setVisibility(View.VISIBLE);
        }
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        // The activity itself is passed as the callback, so the reply is routed to success or
        // error below.
        HttpHelper.postRequestWithCallback2(getApplicationContext(), ApiEndpoints.backupBaseUrl + "order/getComment?", map, 0, this);
    }

    @Override
    protected void initViewListener() {
        back.setOnClickListener(this);
        net_try.setOnClickListener(this);    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.net_try:
                connect();
                break;
            default:
                break;
        }
    }

    /**
     * The status is not inspected, so every body that reaches here goes to parseData.
     */
    @Override
    public void success(int status, String response) {
        parseData(response);
    }

    @Override
    public void error(HttpException e) {
        // Leaves the same panel state as the offline branch of connect, so net_try can retry the
        // request.
        loading.setVisibility(View.GONE);
        containView.setVisibility(View.GONE);
        no_net.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the body twice: first as CommonRespBean to read code and msg, then, only when code is
     * 0, as AppraiseBean to reach the data fields.
     */
    private void parseData(String response) {
        CommonRespBean bean = JSON.parseObject(response, CommonRespBean.class);
        if (bean.code == 0) {
            AppraiseBean appraiseBean = JSON.parseObject(response, AppraiseBean.class);
            order_app_content.setText(appraiseBean.data.comment);

            ratingBar.setClickable(false);
            // The score is converted to a Float before it is given to the custom RatingBar.
            ratingBar.setStar(Float.valueOf(appraiseBean.data.score));

            // Clears earlier chips so that a retry after a failure does not show the tags twice.
            flowLayout.removeAllViews();
            for (int i = 0; i < appraiseBean.data.tags.size(); i++) {
                // The tag layout is inflated with a null parent, so its root layout attributes are
                // dropped. That is why explicit wrap-content params are passed to addView.
                View defaultTag = LayoutInflater.from(ShowAppraiseActivity.this).inflate(R.layout.view_order_tags, null);
                TextView tv_content = (TextView) defaultTag.findViewById(R.id.tv_content);
                tv_content.setText(appraiseBean.data.tags.get(i));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        FlowLayout.LayoutParams.WRAP_CONTENT,
                        FlowLayout.LayoutParams.WRAP_CONTENT);
                flowLayout.addView(defaultTag, params);
            }

            // Only the loading overlay is hidden here; the content panel stays visible from
            // connect.
            loading.setVisibility(View.GONE);
        } else if (bean.code == 404) {
            PrefsUtils.putValue(ShowAppraiseActivity.this, "mobile", "");
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Any other code shows the server message and switches to the no-network panel so the
            // user can retry.
            Toast.makeText(ShowAppraiseActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
            loading.setVisibility(View.GONE);
            containView.setVisibility(View.GONE);
            no_net.setVisibility(View.VISIBLE);
        }
    }
}
