/*
 * Loads one customer's record with a signed POST and fills a detail form, with rows for
 * follow-ups, visits and followers that are shown or hidden per value. Control runs onAttach,
 * which keeps the context, then onCreateView, which binds views and reads session values, then
 * onResume, refresh, requestCustomerInfo, the HTTP callback, showCustomerInfo and showFollows.
 * Coordinates and the record id kept by showCustomerInfo feed the click handlers for navigation
 * and nearby customers. The context field is shared by every step; onDetach clears it, and the
 * callbacks check it before touching views.
 */
package com.fentevik.iot_device.fragment.customer;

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
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.NearByCustomerActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.UserMsgBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.location.LocationNaviActivity;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.CustomGifView;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Shows one customer's details, fetched again on every resume. The customer id comes from the host
 * activity's "user_id" extra, and the session uid and token come from PrefsUtils.
 */
public class CustomerMsgFragment extends Fragment {
    @ViewInject(R.id.user_msg_cp)
    private TextView phoneText;

    @ViewInject(R.id.user_msg_detail_address)
    private TextView addressText;

    @ViewInject(R.id.user_msg_ll)
    private TextView onOffText;

    @ViewInject(R.id.user_msg_lm)
    private TextView mobileText;

    @ViewInject(R.id.user_msg_lp)
    private TextView phoneTailText;

    @ViewInject(R.id.user_msg_ld)
    private TextView tipText;


    @ViewInject(R.id.crm_fragment_tv1)
    private TextView nameText;

    @ViewInject(R.id.crm_fragment_tv2)
    private TextView valueText;

    @ViewInject(R.id.crm_fragment_tv3)
    private TextView statusText;

    @ViewInject(R.id.crm_fragment_tv4)
    private TextView levelText;

    @ViewInject(R.id.crm_fragment_tv5)
    private TextView industryText;

    @ViewInject(R.id.crm_fragment_tv13)
    private TextView followUpText;

    @ViewInject(R.id.crm_fragment_tv14)
    private TextView followUpTimeText;

    @ViewInject(R.id.crm_fragment_tv15)
    private TextView visitorText;

    @ViewInject(R.id.crm_fragment_tv16)
    private TextView visitTimeText;

    @ViewInject(R.id.crm_fragment_tv17)
    private TextView remarkText;


    @ViewInject(R.id.fcm_rl1)
    private RelativeLayout followUpLayout;

    @ViewInject(R.id.fcm_rl2)
    private RelativeLayout followUpTimeLayout;

    @ViewInject(R.id.fcm_rl3)
    private RelativeLayout visitorLayout;

    @ViewInject(R.id.fcm_rl4)
    private RelativeLayout visitTimeLayout;

    @ViewInject(R.id.fcm_rl5)
    private RelativeLayout remarkLayout;

    @ViewInject(R.id.rl_follows)
    RelativeLayout followsLayout;

    @ViewInject(R.id.tv_follows)
    private TextView followsText;

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;

    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    @ViewInject(R.id.customer_msg_content)
    private ScrollView contentScroll;

    @ViewInject(R.id.iv_nearByCustomer)
    private ImageView nearByImage;

    /**
     * Session token sent with each request; read once in initArgs, so later resumes reuse the
     * value read when the view was created.
     */
    private String token;
    /**
     * Session uid from preferences, sent as the uid parameter; not the customer being shown.
     */
    private String userId;
    /**
     * Customer id from the "user_id" extra, sent as "id"; 0 when the extra is absent.
     */
    private int userId2;

    /**
     * Latitude text from the last successful response; null until then, which makes the navigation
     * click do nothing.
     */
    private String latitude;

    private String longitude;

    /**
     * The record's id as text, passed on to the nearby-customer screen; null before the first
     * successful load.
     */
    private String customerId;

    /**
     * Set on attach and cleared on detach; a null value tells late HTTP callbacks that the
     * fragment is gone.
     */
    private Context context;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_msg, container, false);
        // Injection must come first: until it runs every @ViewInject field, including
        // loadingLayout just below, is null, and the @OnClick handler is not wired.
        ViewUtils.inject(this, view);
        CustomGifView customGifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        customGifView.setMovieResource(R.drawable.loading_gif);
        // Runs after onAttach has set context, which the preference reads need.
        initArgs();
        return view;
    }


    /**
     * Chooses between the content and the no-network panel before any request; the loading overlay
     * is hidden by the request callbacks, or here when there is no network.
     */
    private void refresh() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            noNetLayout.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
            requestCustomerInfo();
        } else {
            loadingLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CustomerMsgFragment");
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CustomerMsgFragment");
    }


    private void initArgs() {
        userId = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");
        Intent intent = getActivity().getIntent();
        // getActivity() is the host, so the id comes from the activity's launch intent rather than
        // fragment arguments.
        userId2 = intent.getIntExtra("user_id", 0);
    }


    private void requestCustomerInfo() {
        // The argument is the xUtils connection timeout in milliseconds.
        HttpUtils httpUtils = new HttpUtils(7000);
        RequestParams requestParams = new RequestParams();
        // Holds the same ten key/value pairs as the body; it exists only to compute the signature,
        // so any parameter added to the body must also be put here or the signature will not cover
        // it.
        HashMap<String, String> map = new HashMap<String, String>();
        requestParams.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        requestParams.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        requestParams.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        requestParams.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        requestParams.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        requestParams.addBodyParameter(RequestParams2.uidKey, userId);
        requestParams.addBodyParameter(RequestParams2.tokenKey, token);
        requestParams.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        requestParams.addBodyParameter(RequestParams2.appTypeKey, "0");
        requestParams.addBodyParameter("id", String.valueOf(userId2));


        map.put(RequestParams2.deviceKey, String.valueOf(1));
        map.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        map.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        map.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        map.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        map.put(RequestParams2.tokenKey, token);
        map.put(RequestParams2.uidKey, userId);
        map.put(RequestParams2.phoneCodeKey, "86");
        map.put(RequestParams2.appTypeKey, "0");
        map.put("id", String.valueOf(userId2));


        // Signature over the joined parameters plus the salt
        String sig = AppUtils.buildQueryString(map);
        // The signature is the MD5 of the joined parameters with the salt appended; the signature
        // itself is not part of the map it is computed from.
        sig = AppUtils.md5(sig + RequestParams2.signingSalt);

        requestParams.addBodyParameter(RequestParams2.signatureKey, sig);
        // Posts to the backup base URL; the callback runs after the call returns, possibly once
        // the fragment has detached.
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.userMod, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (context == null) {
                    return;
                }
                // A code of 0 swaps the content for the no-network panel; any other code keeps the
                // current content and only shows a toast.
                if (arg0.getExceptionCode() == 0) {
                    noNetLayout.setVisibility(View.VISIBLE);
                    contentScroll.setVisibility(View.GONE);
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT)
                            .show();
                }
                // Hides the loading overlay on every failure once the context check passes,
                // whichever branch ran.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                if (context == null) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);

                // Passes the raw response body; parsing and the check of the response code happen
                // in showCustomerInfo.
                showCustomerInfo(arg0.result);
            }
        });
    }


    /**
     * Parses the body twice: first as the common envelope to read code and msg, then, only when
     * code is 0, as the full customer bean. Code 404 ends the session; any other code leaves the
     * screen unchanged.
     */
    protected void showCustomerInfo(String result) {

        CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);

        if (commonRespBean.code == 0) {
            UserMsgBean userMsgBean = JSON.parseObject(result, UserMsgBean.class);
            nameText.setText(userMsgBean.data.info.username);
            valueText.setText(userMsgBean.data.info.userValue);
            statusText.setText(userMsgBean.data.info.userStatus);
            levelText.setText(userMsgBean.data.info.levelName);
            industryText.setText(userMsgBean.data.info.industry);
            phoneText.setText(userMsgBean.data.info.phone);
            addressText.setText(userMsgBean.data.info.address);
            // A status of 1 shows the "on" string; every other value, including 0, shows "off".
            int onoff = userMsgBean.data.info.status;
            if (onoff == 1) {
                onOffText.setText(context.getResources().getString(R.string.on));
            } else {
                onOffText.setText(context.getResources().getString(R.string.off));
            }
            mobileText.setText(userMsgBean.data.info.mobile);
            // A fixed resource string, not a value from the response.
            phoneTailText.setText(context.getResources().getString(R.string.phone_last_six));
            tipText.setText(userMsgBean.data.info.tip);

            // Each optional row is hidden when its value is null or empty. Otherwise it is shown
            // and its text is set.
            if (TextUtils.isEmpty(userMsgBean.data.info.followUp)) {
                followUpLayout.setVisibility(View.GONE);
            } else {
                followUpLayout.setVisibility(View.VISIBLE);
                followUpText.setText(userMsgBean.data.info.followUp);
            }
            if (TextUtils.isEmpty(userMsgBean.data.info.followUpTime)) {
                followUpTimeLayout.setVisibility(View.GONE);
            } else {
                followUpTimeLayout.setVisibility(View.VISIBLE);
                followUpTimeText.setText(userMsgBean.data.info.followUpTime);
            }
            if (TextUtils.isEmpty(userMsgBean.data.info.visitor)) {
                visitorLayout.setVisibility(View.GONE);
            } else {
                visitorLayout.setVisibility(View.VISIBLE);
                visitorText.setText(userMsgBean.data.info.visitor);
            }
            if (TextUtils.isEmpty(userMsgBean.data.info.visitTime)) {
                visitTimeLayout.setVisibility(View.GONE);
            } else {
                visitTimeLayout.setVisibility(View.VISIBLE);
                visitTimeText.setText(userMsgBean.data.info.visitTime);
            }
            // Unlike the four rows above, the remark row is never hidden, and an empty remark
            // leaves whatever text it held before.
            if (!TextUtils.isEmpty(userMsgBean.data.info.remark)) {
                remarkText.setText(userMsgBean.data.info.remark);
            }

            // Kept as strings; the navigation click parses them to doubles, and the nearby click
            // passes them on unchanged.
            latitude = userMsgBean.data.info.lat;
            longitude = userMsgBean.data.info.lon;
            customerId = String.valueOf(userMsgBean.data.info.id);

            // Follower rows depend on a separate flag in data, not on whether the list has
            // entries.
            showFollows(userMsgBean.data.isShowFollows, userMsgBean.data.info.follows);
        } else if (commonRespBean.code == 404) {
            // Shows the server message, blanks the stored "mobile" preference, then opens login
            // and closes the host activity if it is still attached.
            Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();

            PrefsUtils.putValue(context, "mobile", "");

            startActivity(new Intent(context, LoginActivity.class));
            if (getActivity() != null) {
                getActivity().finish();
            }

        }
    }

    /**
     * With isShowFollows equal to 1, the row is shown with the follower names joined by commas, or
     * the "empty" string when the list is null or has no entries; any other flag hides the row.
     */
    private void showFollows(int isShowFollows, List<UserMsgBean.UserMsgDetail.UserMsg.FollowsBean> follows) {

        if (isShowFollows == 1) {
            followsLayout.setVisibility(View.VISIBLE);

            if (follows != null && follows.size() != 0) {
                Iterator<UserMsgBean.UserMsgDetail.UserMsg.FollowsBean> iterator = follows.iterator();
                String str = "";
                while (iterator.hasNext()) {
                    // Each name gets a trailing comma; the substring below removes the last one,
                    // e.g. names A and B give "A,B," then "A,B". The list has at least one entry
                    // here, so the length is at least 1.
                    str += iterator.next().name + ",";
                }

                followsText.setText(str.substring(0, str.length() - 1));
            } else {
                followsText.setText(context.getResources().getString(R.string.empty));
            }
        } else {
            followsLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Bound to these five view ids by ViewUtils.inject in onCreateView; an id not listed here
     * never reaches this method.
     */
    @OnClick({R.id.user_msg_cp_iv, R.id.user_msg_lm_iv, R.id.rl_location_navi, R.id.net_try, R.id.iv_nearByCustomer})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.net_try:
                // Retry from the no-network panel reruns the same check and request as onResume.
                refresh();
                break;

            case R.id.rl_location_navi:
                // Only opens navigation once a response has supplied both coordinates; before that
                // the click does nothing.
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                    Intent intent = new Intent(getActivity(), LocationNaviActivity.class);
                    intent.putExtra("lat", Double.valueOf(latitude));
                    intent.putExtra("lon", Double.valueOf(longitude));
                    // Sends the address text as currently displayed, so it matches the last
                    // successful load.
                    intent.putExtra("navi_address", addressText.getText().toString());
                    startActivity(intent);
                }
                break;

            case R.id.user_msg_cp_iv:

                // The number is read back from the on-screen text, trimmed, so a row left empty by
                // the response offers no call.
                if (!TextUtils.isEmpty(phoneText.getText().toString().trim())) {
                    final ConfirmDialog dialog = new ConfirmDialog(context);
                    dialog.setMessage(context.getResources().getString(R.string.confirm_call) + phoneText.getText().toString().trim() + "?");
                    dialog.setPositiveButton(context.getResources().getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // ACTION_DIAL opens the dialer with the number filled in; the user
                            // still has to place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                    .parse("tel:" + phoneText.getText().toString().trim()));
                            // Launched with NEW_TASK so the dialer opens as a separate task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }
                    });
                    dialog.setNegativeButton(context.getResources().getString(R.string.cancle), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                }
                break;


            // Same flow as the phone row above, using the mobile number instead.
            case R.id.user_msg_lm_iv:

                if (!TextUtils.isEmpty(mobileText.getText().toString().trim())) {
                    final ConfirmDialog dialog = new ConfirmDialog(context);
                    dialog.setMessage(context.getResources().getString(R.string.confirm_call) + mobileText.getText().toString().trim() + "?");
                    dialog.setPositiveButton(context.getResources().getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                    .parse("tel:" + mobileText.getText().toString().trim()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }
                    });
                    dialog.setNegativeButton(context.getResources().getString(R.string.cancle), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                }
                break;

            case R.id.iv_nearByCustomer:
                Intent intent = new Intent(getActivity(), NearByCustomerActivity.class);
                // Values go as strings, unlike the doubles sent for navigation, and are null if no
                // response has loaded yet.
                intent.putExtra("cid", customerId);
                intent.putExtra("lat", latitude);
                intent.putExtra("lon", longitude);
                startActivity(intent);

                break;
            default:
                break;
        }

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Marks the fragment as detached for the HTTP callbacks, which return early when this is
        // null.
        context = null;
    }
}
