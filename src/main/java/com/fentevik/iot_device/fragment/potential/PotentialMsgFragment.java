/*
 * Loads and shows the profile of one potential customer, identified by the potential_id extra on
 * the host activity's intent. Each resume checks the network and posts a request to loadUserMsg;
 * handleUserMsgResponse fills the text views and keeps the parsed bean, the coordinates and the
 * follower names. The click handler uses that stored state to start a new business record, open
 * map navigation or dial the shown number, and each action depends on a successful load. Callbacks
 * check context so responses that arrive after detach are ignored.
 */
package com.fentevik.iot_device.fragment.potential;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.ModBusinessActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.UserMsgBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.location.LocationNaviActivity;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class PotentialMsgFragment extends Fragment {
    @ViewInject(R.id.potential_msg_tv1)
    private TextView nameView;
    @ViewInject(R.id.potential_msg_tv2)
    private TextView industryView;
    @ViewInject(R.id.potential_msg_tv3)
    private TextView cityView;
    @ViewInject(R.id.potential_msg_tv4)
    private TextView addressView;
    @ViewInject(R.id.potential_msg_tv5)
    private TextView jobView;
    @ViewInject(R.id.potential_msg_tv6)
    private TextView mobileView;
    @ViewInject(R.id.potential_msg_tv7)
    private TextView followsView;
    @ViewInject(R.id.potential_msg_remark)
    private TextView remarkView;
    @ViewInject(R.id.potential_msg_tv9)
    private TextView nameFieldView;
    @ViewInject(R.id.potential_msg_tv_values)
    private TextView userValueView;
    /**
     * loading动画
     */
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    /**
     * 无网络连接
     */
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    /**
     * Set in onAttach and set to null in onDetach; the request callbacks test it to decide whether
     * the fragment is still attached.
     */
    private Context context;
    private String customerId;
    /**
     * Defaults to 0 when the intent has no potential_id extra and is sent as the "id" request
     * parameter.
     */
    private int potentialId;
    @ViewInject(R.id.potential_msg_content)
    private ScrollView contentScrollView;
    /**
     * Stays null until a load returns code 0; the create-business click tests it before passing
     * the loaded info on.
     */
    private UserMsgBean userMsgBean;
    @ViewInject(R.id.potential_msg_follow_rl)
    private RelativeLayout followLayout;
    /**
     * 新建业务
     */
    @ViewInject(R.id.iv_create_business)
    private ImageView createBusinessIv;
    /**
     * 纬度
     */
    private String lat;
    /**
     * 经度
     */
    private String lon;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View customerNew = inflater.inflate(R.layout.fragment_potential_msg, container, false);
        ViewUtils.inject(this, customerNew);
        ((CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif)).setMovieResource(R.drawable.loading_gif);
        // The id must be read here, before onResume calls refreshLayout, because loadUserMsg sends
        // it.
        readPotentialId();
        return customerNew;
    }

    /**
     * Online it shows the content and starts the request, leaving the loading animation to be
     * hidden by the callback. Offline it shows a toast and the no-network layout instead.
     */
    private void refreshLayout() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            noNetLayout.setVisibility(View.GONE);
            contentScrollView.setVisibility(View.VISIBLE);
            loadUserMsg();
        } else {
            Toast.makeText(context, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
            loadingLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            contentScrollView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PotentialMsgFragment");
        // Reloads on every resume, so edits made in other screens are shown when the user returns.
        refreshLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PotentialMsgFragment");
    }

    private void readPotentialId() {
        potentialId = getActivity().getIntent().getIntExtra("potential_id", 0);
    }

    /**
     * Posts the potential id; both callbacks stop at once if context has been cleared by onDetach.
     */
    private void loadUserMsg() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(potentialId));
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.baseUrl + ApiEndpoints.userMod, map, 0,
                new HttpCallBackListener2() {
                    @Override
                    public void success(int code, String result) {
                        if (context == null) return;
                        loadingLayout.setVisibility(View.GONE);
                        handleUserMsgResponse(result);
                    }

                    @Override
                    public void error(HttpException e) {
                        if (context == null) return;
                        // An exception code of 0 is treated as no connection and hides the
                        // content; other codes only show a toast and leave the content as it was.
                        if (e.getExceptionCode() == 0) {
                            noNetLayout.setVisibility(View.VISIBLE);
                            contentScrollView.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        }
                        loadingLayout.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * The envelope is parsed first for code and msg, and the full UserMsgBean only when code is 0.
     */
    protected void handleUserMsgResponse(String result) {
        CommonRespBean cb = JSON.parseObject(result, CommonRespBean.class);
        if (cb.code == 0) {
            userMsgBean = JSON.parseObject(result, UserMsgBean.class);
            nameView.setText(userMsgBean.data.info.username);
            industryView.setText(userMsgBean.data.info.industry);
            cityView.setText(userMsgBean.data.info.city);
            addressView.setText(userMsgBean.data.info.address);
            jobView.setText(userMsgBean.data.info.job);
            mobileView.setText(userMsgBean.data.info.mobile);
            remarkView.setText(userMsgBean.data.info.remark);
            nameFieldView.setText(userMsgBean.data.info.name);
            userValueView.setText(userMsgBean.data.info.userValue);
            // Latitude and longitude are kept as strings; the navigation click converts them to
            // doubles only when both are non-empty.
            lat = userMsgBean.data.info.lat;
            lon = userMsgBean.data.info.lon;
            updateFollows(userMsgBean.data.isShowFollows, userMsgBean.data.info.follows);
            // Only set here from the loaded info's id.
            customerId = String.valueOf(userMsgBean.data.info.id);
            updateFollows(userMsgBean.data.isShowFollows, userMsgBean.data.info.follows);
        } else if (cb.code == 404) {
            Toast.makeText(context, cb.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(context, "mobile", "");
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            Toast.makeText(context, cb.msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * A flag value of 1 shows the followers row, any other value hides it; an empty or null list
     * shows the empty string resource instead of names.
     */
    private void updateFollows(int isShowFollows, List<UserMsgBean.UserMsgDetail.UserMsg.FollowsBean> follows) {
        if (isShowFollows == 1) {
            followLayout.setVisibility(View.VISIBLE);
            if (follows == null || follows.size() == 0) {
                followsView.setText(context.getResources().getString(R.string.empty));
            } else {
                String msg = "";
                for (UserMsgBean.UserMsgDetail.UserMsg.FollowsBean fb : follows) {
                    msg += fb.name + ",";
                }
                // Names are joined with a trailing comma, which is cut off: names "A" and "B"
                // build "A,B," and show "A,B". The list is non-empty here, so msg always ends with
                // that comma.
                followsView.setText(msg.substring(0, msg.length() - 1));
            }
        } else {
            followLayout.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.iv_create_business, R.id.rl_location_navi, R.id.user_msg_lm_iv,
            R.id.net_try})
    public void onClick(View v) {
        Intent ii;
        switch (v.getId()) {
            case R.id.iv_create_business:
                // Creating a business needs the loaded customer info, which is passed on as the
                // potential_msg extra with business_type 0.
                if (userMsgBean == null || userMsgBean.data == null || userMsgBean.data.info == null) {
                    Toast.makeText(context, R.string.customer_not_exist, Toast.LENGTH_SHORT).show();
                    return;
                }
                ii = new Intent(context, ModBusinessActivity.class);
                ii.putExtra("potential_msg", userMsgBean.data.info);
                ii.putExtra("business_type", 0);
                startActivity(ii);
                break;
            case R.id.rl_location_navi://地址导航
                // Navigation only starts once both coordinates have been loaded as non-empty
                // strings; otherwise the click does nothing.
                if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                    Intent intent = new Intent(getActivity(), LocationNaviActivity.class);
                    // Double.valueOf parses each coordinate string, so they must hold decimal
                    // numbers.
                    intent.putExtra("lat", Double.valueOf(lat));
                    intent.putExtra("lon", Double.valueOf(lon));
                    intent.putExtra("navi_address", addressView.getText().toString());
                    startActivity(intent);
                }
                break;
            case R.id.user_msg_lm_iv://电话呼叫
                // The number is read back from the text view, trimmed, rather than from the bean,
                // so it is whatever the last successful load displayed.
                if (!TextUtils.isEmpty(mobileView.getText().toString().trim())) {
                    final ConfirmDialog dialog = new ConfirmDialog(context);
                    dialog.setMessage(context.getResources().getString(R.string.confirm_call)
                            + mobileView.getText().toString().trim() + "?");
                    dialog.setPositiveButton(context.getResources().getString(R.string.sure),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // ACTION_DIAL opens the dialer with the number filled in for
                                    // the user to confirm rather than placing the call directly.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileView.getText().toString().trim()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }
                    );
                    dialog.setNegativeButton(context.getResources().getString(R.string.cancle),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }
                    );
                }
                break;
            // Retry goes through the same network check and request as onResume.
            case R.id.net_try://重新加载网络
                refreshLayout();
                break;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // After this, the context checks in loadUserMsg's callbacks make late responses return
        // without touching the views.
        context = null;
    }


}
