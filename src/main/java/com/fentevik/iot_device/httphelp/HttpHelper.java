/*
 * Sends signed form POSTs through xUtils HttpUtils and builds signed query strings. Each helper
 * reads uid, token and the stored location from PrefsUtils. It then fills two parallel collections
 * with the same built-in fields plus the caller's non-empty entries: requestParams for the body
 * and mapSign for the signature. The signature is the md5 of AppUtils.buildQueryString(mapSign)
 * followed by a salt, taken either from RequestParams2.signingSalt or from the stored "checkToken"
 * preference. Replies are parsed into CommonRespBean and sent to an HttpCallBackListener or
 * HttpCallBackListener2 according to their code, with toasts for errors and, in several helpers, a
 * jump to LoginActivity on code 404.
 */
package com.fentevik.iot_device.httphelp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.utils.DebugLog;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps no state of its own. Every helper reads uid, token, location, push client id and
 * checkToken at call time, so a value changed in PrefsUtils or the push SDK applies to the very
 * next call without any reset.
 */
public class HttpHelper {

    /** Parses a reply; a body that is not JSON is reported to the listener as a failure, and null is returned. */
    private static CommonRespBean parseReply(String result, HttpCallBackListener listener1) {
        // fastjson throws on a malformed body. Catching the exception here keeps it out of the
        // xUtils success callback, and failure() is sent before null is returned, so callers only
        // need to stop when they see null.
        try {
            return JSON.parseObject(result, CommonRespBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            // The listener may be null; callers that pass none get no notice of a bad body beyond
            // the printed stack trace.
            if (listener1 != null) {
                listener1.failure();
            }
            return null;
        }
    }

    /**
     * tag  打印log的标记
     * url 接口地址
     * map 需要的参数
     * requestCode 请求标记
     * listener 回调监听
     */
    public static void postRequestWithTag(final Context context, final String tag, final String url, Map<String, String> map, final int requestCode, HttpCallBackListener listener) {
        // A null context makes the whole call do nothing: no toast, no request and no listener
        // call, because the toast, the prefs reads and the device helpers all need it.
        if (context != null) {
            // Without a network the request is never built. The caller hears of it only through
            // failure(), the same callback used for transport errors and bodies that can't be
            // parsed, so it cannot tell these cases apart.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.failure();
                }

            } else {
                // Session and location values are read once and captured as finals. PrefsUtils
                // gets "" as the default, and the isEmpty checks below turn a null or empty stored
                // value into an empty parameter.
                final String uid = (String) PrefsUtils.getValue(context, "uid", "");
                final String token = (String) PrefsUtils.getValue(context, "token", "");
                final String longitude = (String) PrefsUtils.getValue(context, "location_longitude", "");
                final String latitude = (String) PrefsUtils.getValue(context, "location_latitude", "");

                // xUtils takes this constructor argument as the connection timeout in
                // milliseconds, here 7000. uploadFiles uses the no-argument constructor instead,
                // so it gets the library default.
                HttpUtils httpUtils = new HttpUtils(7000);
                final HttpCallBackListener listener1 = listener;
                final RequestParams requestParams = new RequestParams();
                // mapSign has to end up with the same text keys and values that go into
                // requestParams, because the signature is computed only from mapSign. Any field
                // added to the body block below needs the identical key and value added to the
                // signing block, and the reverse.
                final HashMap<String, String> mapSign = new HashMap<>();
                // deviceKey is always 1 and appTypeKey always "0", in both the body and the
                // signature map, for every helper in this class.
                requestParams.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
                // The push SDK's client id is used only when it is neither empty nor the literal
                // text "null". In both of those cases deviceIdKey is still sent, as an empty
                // string, so the key is always part of the body.
                if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(context)) && !"null".equals(PushManager.getInstance().getClientid(context))) {
                    requestParams.addBodyParameter(RequestParams2.deviceIdKey, com.igexin.sdk.PushManager.getInstance().getClientid(context));
                } else {
                    requestParams.addBodyParameter(RequestParams2.deviceIdKey, "");
                }
                requestParams.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
                requestParams.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
                requestParams.addBodyParameter(RequestParams2.appTypeKey, "0");
                requestParams.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
                // Both branches of these four checks give the stored text when it has any, and ""
                // otherwise. So uid, token, lat and lng are in every request, even for a
                // logged-out user with no saved location.
                if (TextUtils.isEmpty(uid)) {
                    requestParams.addBodyParameter(RequestParams2.uidKey, "");
                } else {
                    requestParams.addBodyParameter(RequestParams2.uidKey, uid);
                }
                if (TextUtils.isEmpty(token)) {
                    requestParams.addBodyParameter(RequestParams2.tokenKey, "");
                } else {
                    requestParams.addBodyParameter(RequestParams2.tokenKey, token);
                }
                if (TextUtils.isEmpty(latitude)) {
                    requestParams.addBodyParameter(RequestParams2.latKey, "");
                } else {
                    requestParams.addBodyParameter(RequestParams2.latKey, latitude);
                }
                if (TextUtils.isEmpty(longitude)) {
                    requestParams.addBodyParameter(RequestParams2.lngKey, "");
                } else {
                    requestParams.addBodyParameter(RequestParams2.lngKey, longitude);
                }
                // phoneCodeKey carries a fixed "86" in every helper, in the body and the signature
                // alike; nothing reads it from settings.
                requestParams.addBodyParameter(RequestParams2.phoneCodeKey, "86");
                // Caller entries whose value is null or empty are dropped. The same filter is used
                // when filling mapSign, so a dropped field is also left out of the signature.
                // Example: {"page":"2","name":""} sends page=2 and nothing for name.
                if (map != null) {
                    Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        if (!TextUtils.isEmpty(entry.getValue())) {
                            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
                        }
                    }
                }
                // The signing block repeats the body fields in a HashMap. HashMap gives no order
                // guarantee, so the order of the signed string depends only on how
                // AppUtils.buildQueryString walks or sorts the map.
                mapSign.put(RequestParams2.deviceKey, String.valueOf(1));
                if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(context)) && !"null".equals(PushManager.getInstance().getClientid(context))) {
                    mapSign.put(RequestParams2.deviceIdKey, com.igexin.sdk.PushManager.getInstance().getClientid(context));
                } else {
                    mapSign.put(RequestParams2.deviceIdKey, "");
                }
                mapSign.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
                mapSign.put(RequestParams2.appTypeKey, "0");
                mapSign.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
                mapSign.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
                if (TextUtils.isEmpty(uid)) {
                    mapSign.put(RequestParams2.uidKey, "");
                } else {
                    mapSign.put(RequestParams2.uidKey, uid);
                }
                if (TextUtils.isEmpty(token)) {
                    mapSign.put(RequestParams2.tokenKey, "");
                } else {
                    mapSign.put(RequestParams2.tokenKey, token);
                }
                if (TextUtils.isEmpty(latitude)) {
                    mapSign.put(RequestParams2.latKey, "");
                } else {
                    mapSign.put(RequestParams2.latKey, latitude);
                }
                if (TextUtils.isEmpty(longitude)) {
                    mapSign.put(RequestParams2.lngKey, "");
                } else {
                    mapSign.put(RequestParams2.lngKey, longitude);
                }
                mapSign.put(RequestParams2.phoneCodeKey, "86");
                // When a caller key equals a built-in key, HashMap.put replaces the built-in value
                // here, so the signature then covers the caller's value for that key.
                if (map != null) {
                    Iterator iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        if (!TextUtils.isEmpty((String) entry.getValue())) {
                            mapSign.put((String) entry.getKey(), (String) entry.getValue());
                        }
                    }
                }
                // Salt choice: a url that contains ApiEndpoints.baseUrl anywhere, not just as a
                // prefix, is always signed with the constant RequestParams2.signingSalt. Any other
                // url uses the stored "checkToken", falling back to the constant when that is
                // empty or missing.
                String salt;
                if (url.contains(ApiEndpoints.baseUrl)) {
                    salt = RequestParams2.signingSalt;
                } else {
                    salt = (String) PrefsUtils.getValue(context, "checkToken", "");
                    if (TextUtils.isEmpty(salt)) {
                        salt = RequestParams2.signingSalt;
                    }
                }
                // The salt is appended to the built string rather than put into mapSign, so it is
                // never sent. Only the resulting digest goes out, under signatureKey, added after
                // every other body field.
                String sign = AppUtils.md5(AppUtils.buildQueryString(mapSign) + salt);
                requestParams.addBodyParameter(RequestParams2.signatureKey, sign);
                // The log line shows only the url and the signature, not the body fields, so
                // reproducing a request from it needs the values read above.
                DebugLog.logDebug("request params with tag:" + url + "&" + RequestParams2.signatureKey + "=" + sign);

                // The send is asynchronous: this method returns at once, and the outcome arrives
                // later through one of the two callbacks below, which use the captured context for
                // toasts and for starting LoginActivity.
                httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Transport failures show the request_error text followed by the xUtils
                        // exception code in parentheses; an exception code of 500, for example,
                        // ends the toast with "code(500)". The listener then gets failure().
                        Toast.makeText(context, context.getResources().getString(R.string.request_error) + "code(" + e.getExceptionCode() + ")", Toast.LENGTH_SHORT).show();
                        if (listener1 != null) {
                            listener1.failure();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The log line uses the caller's tag, a full-width colon and the raw reply
                        // body.
                        DebugLog.logDebug(tag + "：" + responseInfo.result);
                        // parseReply has already called failure() for a malformed body, so a null
                        // result here needs no more handling and the callback just ends.
                        CommonRespBean respModel = parseReply(responseInfo.result, listener1);
                        if (respModel != null) {
                            // Codes 0 and 10 both count as success here. The raw body string, not
                            // the parsed bean, is passed to success() together with the caller's
                            // requestCode, so one listener can serve several requests.
                            // postRequestOptionalToast and uploadFiles accept only code 0.
                            if (respModel.code == 0 || respModel.code == 10) {
                                if (listener1 != null) {
                                    listener1.success(requestCode, responseInfo.result);
                                }
                            } else {
                                // Any other code first shows the server's msg as a toast when it
                                // has text, before the code-specific handling below.
                                if (!TextUtils.isEmpty(respModel.msg)) {
                                    Toast.makeText(context, respModel.msg, Toast.LENGTH_SHORT).show();
                                }
                                // Code 404 clears the stored "mobile" and "uid", leaves "token" as
                                // it is, and starts LoginActivity. The listener gets no callback
                                // at all in this case.
                                if (respModel.code == 404) {
                                    PrefsUtils.putValue(context, "mobile", "");
                                    PrefsUtils.putValue(context, "uid", "");
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    context.startActivity(intent);
                                } else {
                                    if (listener1 != null) {
                                        // Every other non-success code is passed on unchanged
                                        // through error(code), after the msg toast above.
                                        listener1.error(respModel.code);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * url 接口地址
     * map 需要的参数
     * requestCode 请求标记
     * listener 回调监听
     */
    public static void postRequest(final Context context, String url, Map<String, String> map, final int requestCode, final HttpCallBackListener listener) {
        // Same request building as postRequestWithTag, without a log tag. The difference is in the
        // success callback, which catches exceptions itself instead of going through parseReply.
        if (context != null) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.failure();
                }

            } else {
                final String uid = (String) PrefsUtils.getValue(context, "uid", "");
                final String token = (String) PrefsUtils.getValue(context, "token", "");
                final String longitude = (String) PrefsUtils.getValue(context, "location_longitude", "");
                final String latitude = (String) PrefsUtils.getValue(context, "location_latitude", "");

                // Same 7000 connection timeout as postRequestWithTag. Each call creates a new
                // HttpUtils, so no client settings are shared between requests.
                HttpUtils httpUtils = new HttpUtils(7000);
                final HttpCallBackListener listener1 = listener;
                final RequestParams requestParams = new RequestParams();
                final HashMap<String, String> mapSign = new HashMap<>();
                requestParams.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
                if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(context)) && !"null".equals(PushManager.getInstance().getClientid(context))) {
                    requestParams.addBodyParameter(RequestParams2.deviceIdKey, com.igexin.sdk.PushManager.getInstance().getClientid(context));
                } else {
                    requestParams.addBodyParameter(RequestParams2.deviceIdKey, "");
                }
                requestParams.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
                requestParams.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
                requestParams.addBodyParameter(RequestParams2.appTypeKey, "0");
                requestParams.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
                if (TextUtils.isEmpty(uid)) {
                    requestParams.addBodyParameter(RequestParams2.uidKey, "");
                } else {
                    requestParams.addBodyParameter(RequestParams2.uidKey, uid);
                }
                if (TextUtils.isEmpty(token)) {
                    requestParams.addBodyParameter(RequestParams2.tokenKey, "");
                } else {
                    requestParams.addBodyParameter(RequestParams2.tokenKey, token);
                }
                if (TextUtils.isEmpty(latitude)) {
                    requestParams.addBodyParameter(RequestParams2.latKey, "");
                } else {
                    requestParams.addBodyParameter(RequestParams2.latKey, latitude);
                }
                if (TextUtils.isEmpty(longitude)) {
                    requestParams.addBodyParameter(RequestParams2.lngKey, "");
                } else {
                    requestParams.addBodyParameter(RequestParams2.lngKey, longitude);
                }

                requestParams.addBodyParameter(RequestParams2.phoneCodeKey, "86");
                // Same empty-value filter as the other helpers. The typed iterator here and the
                // raw one in the signing block walk the same map, so both see the same entries.
                if (map != null) {
                    Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        if (!TextUtils.isEmpty(entry.getValue())) {
                            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
                        }
                    }
                }
                mapSign.put(RequestParams2.deviceKey, String.valueOf(1));
                if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(context)) && !"null".equals(PushManager.getInstance().getClientid(context))) {
                    mapSign.put(RequestParams2.deviceIdKey, com.igexin.sdk.PushManager.getInstance().getClientid(context));
                } else {
                    mapSign.put(RequestParams2.deviceIdKey, "");
                }
                mapSign.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
                mapSign.put(RequestParams2.appTypeKey, "0");
                mapSign.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
                mapSign.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
                if (TextUtils.isEmpty(uid)) {
                    mapSign.put(RequestParams2.uidKey, "");
                } else {
                    mapSign.put(RequestParams2.uidKey, uid);
                }
                if (TextUtils.isEmpty(token)) {
                    mapSign.put(RequestParams2.tokenKey, "");
                } else {
                    mapSign.put(RequestParams2.tokenKey, token);
                }
                if (TextUtils.isEmpty(latitude)) {
                    mapSign.put(RequestParams2.latKey, "");
                } else {
                    mapSign.put(RequestParams2.latKey, latitude);
                }
                if (TextUtils.isEmpty(longitude)) {
                    mapSign.put(RequestParams2.lngKey, "");
                } else {
                    mapSign.put(RequestParams2.lngKey, longitude);
                }
                mapSign.put(RequestParams2.phoneCodeKey, "86");
                if (map != null) {
                    Iterator iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        if (!TextUtils.isEmpty((String) entry.getValue())) {
                            mapSign.put((String) entry.getKey(), (String) entry.getValue());
                        }
                    }
                }
                // Same url-based salt rule as postRequestWithTag, uploadFiles,
                // postRequestWithCallback2, postRequestOptionalToast and buildSignedUrl.
                // postRequestSimple and buildSignedQuery do not test the url.
                String salt;
                if (url.contains(ApiEndpoints.baseUrl)) {
                    salt = RequestParams2.signingSalt;
                } else {
                    salt = (String) PrefsUtils.getValue(context, "checkToken", "");
                    if (TextUtils.isEmpty(salt)) {
                        salt = RequestParams2.signingSalt;
                    }
                }
                String sign = AppUtils.md5(AppUtils.buildQueryString(mapSign) + salt);
                requestParams.addBodyParameter(RequestParams2.signatureKey, sign);
                DebugLog.logDebug("request params:" + url + "&" + RequestParams2.signatureKey + "=" + sign);

                httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(context, context.getResources().getString(R.string.request_error) + "code(" + e.getExceptionCode() + ")", Toast.LENGTH_SHORT).show();
                        if (listener1 != null) {
                            listener1.failure();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The try covers parsing and the listener calls alike. A malformed body,
                        // or an exception thrown by the caller's own success() or error(), lands
                        // in the catch, which shows the plain request_error toast and calls
                        // failure(). A listener that throws inside success() therefore also
                        // receives failure().
                        try {
                            CommonRespBean respModel = JSON.parseObject(responseInfo.result, CommonRespBean.class);
                            // A null bean, which fastjson can return without throwing, ends the
                            // callback here with no toast and no listener call.
                            if (respModel != null) {
                                if (respModel.code == 0 || respModel.code == 10) {
                                    if (listener1 != null) {
                                        listener1.success(requestCode, responseInfo.result);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(respModel.msg)) {
                                        Toast.makeText(context, respModel.msg, Toast.LENGTH_SHORT).show();
                                    }
                                    // As in postRequestWithTag, code 404 clears "mobile" and "uid"
                                    // and opens LoginActivity without notifying the listener.
                                    if (respModel.code == 404) {
                                        PrefsUtils.putValue(context, "mobile", "");
                                        PrefsUtils.putValue(context, "uid", "");
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        context.startActivity(intent);
                                    } else {
                                        if (listener1 != null) {
                                            listener1.error(respModel.code);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unlike postRequestWithTag, a body that can't be parsed also shows
                            // the request_error toast here, with no exception code appended.
                            Toast.makeText(context, context.getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                            if (listener1 != null) {
                                listener1.failure();
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * 上传图片
     *
     * @param url            请求地址
     */
    public static void uploadFiles(final Context context, String url, Map<String, String> map, Map<String, File> file, final int requestCode, final HttpCallBackListener listener) {
        // Sends the same signed text fields as the other POST helpers, plus the File entries of
        // the file map as extra body parameters.
        if (context != null) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    // With no network this helper calls error(404) rather than failure(). A
                    // listener that treats 404 specially cannot tell this from a server reply with
                    // code 404, which here also arrives through error().
                    listener.error(404);
                }
            } else {
                // Apart from the file handling and the timeout, the text fields read here are
                // built exactly as in postRequest, in body and signature alike.
                final String uid = (String) PrefsUtils.getValue(context, "uid", "");
                final String token = (String) PrefsUtils.getValue(context, "token", "");
                final String longitude = (String) PrefsUtils.getValue(context, "location_longitude", "");
                final String latitude = (String) PrefsUtils.getValue(context, "location_latitude", "");

                // No timeout argument here, so the connection timeout is whatever xUtils uses by
                // default.
                HttpUtils httpUtils = new HttpUtils();
                final HttpCallBackListener listener1 = listener;
                final RequestParams requestParams = new RequestParams();
                final HashMap<String, String> mapSign = new HashMap<>();
                requestParams.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
                if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(context)) && !"null".equals(PushManager.getInstance().getClientid(context))) {
                    requestParams.addBodyParameter(RequestParams2.deviceIdKey, com.igexin.sdk.PushManager.getInstance().getClientid(context));
                } else {
                    requestParams.addBodyParameter(RequestParams2.deviceIdKey, "");
                }
                requestParams.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
                requestParams.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
                requestParams.addBodyParameter(RequestParams2.appTypeKey, "0");
                requestParams.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
                if (TextUtils.isEmpty(uid)) {
                    requestParams.addBodyParameter(RequestParams2.uidKey, "");
                } else {
                    requestParams.addBodyParameter(RequestParams2.uidKey, uid);
                }
                if (TextUtils.isEmpty(token)) {
                    requestParams.addBodyParameter(RequestParams2.tokenKey, "");
                } else {
                    requestParams.addBodyParameter(RequestParams2.tokenKey, token);
                }
                if (TextUtils.isEmpty(latitude)) {
                    requestParams.addBodyParameter(RequestParams2.latKey, "");
                } else {
                    requestParams.addBodyParameter(RequestParams2.latKey, latitude);
                }
                if (TextUtils.isEmpty(longitude)) {
                    requestParams.addBodyParameter(RequestParams2.lngKey, "");
                } else {
                    requestParams.addBodyParameter(RequestParams2.lngKey, longitude);
                }
                requestParams.addBodyParameter(RequestParams2.phoneCodeKey, "86");
                if (map != null) {
                    Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        if (!TextUtils.isEmpty(entry.getValue())) {
                            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
                        }
                    }
                }
                // Entries with a null File are skipped. Files go only into requestParams and never
                // into mapSign, so the signature covers the text fields alone and swapping a file
                // leaves the digest the same.
                if (file != null) {
                    Iterator<Map.Entry<String, File>> iterator = file.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, File> entry = iterator.next();
                        if (entry.getValue() != null) {
                            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
                            // Each attached file is logged as its key and File.toString(), which
                            // gives the file's path.
                            DebugLog.logDebug("file key :" + entry.getKey() + " file value:" + entry.getValue());
                        }
                    }
                }
                mapSign.put(RequestParams2.deviceKey, String.valueOf(1));
                if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(context)) && !"null".equals(PushManager.getInstance().getClientid(context))) {
                    mapSign.put(RequestParams2.deviceIdKey, com.igexin.sdk.PushManager.getInstance().getClientid(context));
                } else {
                    mapSign.put(RequestParams2.deviceIdKey, "");
                }
                mapSign.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
                mapSign.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
                mapSign.put(RequestParams2.appTypeKey, "0");
                mapSign.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
                if (TextUtils.isEmpty(uid)) {
                    mapSign.put(RequestParams2.uidKey, "");
                } else {
                    mapSign.put(RequestParams2.uidKey, uid);
                }
                if (TextUtils.isEmpty(token)) {
                    mapSign.put(RequestParams2.tokenKey, "");
                } else {
                    mapSign.put(RequestParams2.tokenKey, token);
                }
                if (TextUtils.isEmpty(latitude)) {
                    mapSign.put(RequestParams2.latKey, "");
                } else {
                    mapSign.put(RequestParams2.latKey, latitude);
                }
                if (TextUtils.isEmpty(longitude)) {
                    mapSign.put(RequestParams2.lngKey, "");
                } else {
                    mapSign.put(RequestParams2.lngKey, longitude);
                }
                mapSign.put(RequestParams2.phoneCodeKey, "86");
                // Only the string map is signed here. A key that appears in both the string map
                // and the file map is sent twice in the body but signed once, with its string
                // value.
                if (map != null) {
                    Iterator iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        if (!TextUtils.isEmpty((String) entry.getValue())) {
                            mapSign.put((String) entry.getKey(), (String) entry.getValue());
                        }
                    }
                }
                String salt;
                if (url.contains(ApiEndpoints.baseUrl)) {
                    salt = RequestParams2.signingSalt;
                } else {
                    salt = (String) PrefsUtils.getValue(context, "checkToken", "");
                    if (TextUtils.isEmpty(salt)) {
                        salt = RequestParams2.signingSalt;
                    }
                }
                // The signature is computed and added before the send, after all files are in the
                // body; moving it earlier does not change the digest, since files are not in
                // mapSign.
                String sign = AppUtils.md5(AppUtils.buildQueryString(mapSign) + salt);
                requestParams.addBodyParameter(RequestParams2.signatureKey, sign);
                DebugLog.logDebug("request params:" + url + "&" + RequestParams2.signatureKey + "=" + sign);
                httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(context, context.getResources().getString(R.string.request_error) + "code(" + e.getExceptionCode() + ")", Toast.LENGTH_SHORT).show();
                        if (listener1 != null) {
                            listener1.failure();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        DebugLog.logDebug("上传图片:" + responseInfo.result);
                        CommonRespBean respModel = parseReply(responseInfo.result, listener1);
                        if (respModel != null) {
                            // Only code 0 counts as success. Code 10 and code 404 both go to
                            // error(code) after the msg toast; this helper never clears login data
                            // or opens LoginActivity.
                            if (respModel.code == 0) {
                                if (listener1 != null) {
                                    listener1.success(requestCode, responseInfo.result);
                                }
                            } else {
                                if (!TextUtils.isEmpty(respModel.msg)) {
                                    Toast.makeText(context, respModel.msg, Toast.LENGTH_SHORT).show();
                                }
                                if (listener1 != null) {
                                    listener1.error(respModel.code);
                                }
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * url 接口地址
     * map 需要的参数
     * requestCode 请求标记
     * listener 回调监听
     */
    public static void postRequestWithCallback2(final Context context, String url, Map<String, String> map, final int requestCode, final HttpCallBackListener2 listener) {
        if (context != null) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                // Without a network only the toast is shown. The listener is not called, so the
                // caller gets no callback of any kind for this case.
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            } else {
                // The request is built as in postRequest; only the listener type and the reply
                // handling below differ.
                final String uid = (String) PrefsUtils.getValue(context, "uid", "");
                final String token = (String) PrefsUtils.getValue(context, "token", "");
                final String longitude = (String) PrefsUtils.getValue(context, "location_longitude", "");
                final String latitude = (String) PrefsUtils.getValue(context, "location_latitude", "");
                // The 7000 timeout matches postRequest, so a slow connection fails here as quickly
                // as in the other 7000-timeout helpers.
                HttpUtils httpUtils = new HttpUtils(7000);
                final HttpCallBackListener2 listener1 = listener;
                final RequestParams requestParams = new RequestParams();
                final HashMap<String, String> mapSign = new HashMap<>();
                requestParams.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
                if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(context)) && !"null".equals(PushManager.getInstance().getClientid(context))) {
                    requestParams.addBodyParameter(RequestParams2.deviceIdKey, com.igexin.sdk.PushManager.getInstance().getClientid(context));
                } else {
                    requestParams.addBodyParameter(RequestParams2.deviceIdKey, "");
                }
                requestParams.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
                requestParams.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
                requestParams.addBodyParameter(RequestParams2.appTypeKey, "0");
                requestParams.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
                if (TextUtils.isEmpty(uid)) {
                    requestParams.addBodyParameter(RequestParams2.uidKey, "");
                } else {
                    requestParams.addBodyParameter(RequestParams2.uidKey, uid);
                }
                if (TextUtils.isEmpty(token)) {
                    requestParams.addBodyParameter(RequestParams2.tokenKey, "");
                } else {
                    requestParams.addBodyParameter(RequestParams2.tokenKey, token);
                }
                if (TextUtils.isEmpty(latitude)) {
                    requestParams.addBodyParameter(RequestParams2.latKey, "");
                } else {
                    requestParams.addBodyParameter(RequestParams2.latKey, latitude);
                }
                if (TextUtils.isEmpty(longitude)) {
                    requestParams.addBodyParameter(RequestParams2.lngKey, "");
                } else {
                    requestParams.addBodyParameter(RequestParams2.lngKey, longitude);
                }
                requestParams.addBodyParameter(RequestParams2.phoneCodeKey, "86");
                if (map != null) {
                    Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        if (!TextUtils.isEmpty(entry.getValue())) {
                            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
                        }
                    }
                }
                mapSign.put(RequestParams2.deviceKey, String.valueOf(1));
                if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(context)) && !"null".equals(PushManager.getInstance().getClientid(context))) {
                    mapSign.put(RequestParams2.deviceIdKey, com.igexin.sdk.PushManager.getInstance().getClientid(context));
                } else {
                    mapSign.put(RequestParams2.deviceIdKey, "");
                }
                mapSign.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
                mapSign.put(RequestParams2.appTypeKey, "0");
                mapSign.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
                mapSign.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
                if (TextUtils.isEmpty(uid)) {
                    mapSign.put(RequestParams2.uidKey, "");
                } else {
                    mapSign.put(RequestParams2.uidKey, uid);
                }
                if (TextUtils.isEmpty(token)) {
                    mapSign.put(RequestParams2.tokenKey, "");
                } else {
                    mapSign.put(RequestParams2.tokenKey, token);
                }
                if (TextUtils.isEmpty(latitude)) {
                    mapSign.put(RequestParams2.latKey, "");
                } else {
                    mapSign.put(RequestParams2.latKey, latitude);
                }
                if (TextUtils.isEmpty(longitude)) {
                    mapSign.put(RequestParams2.lngKey, "");
                } else {
                    mapSign.put(RequestParams2.lngKey, longitude);
                }
                mapSign.put(RequestParams2.phoneCodeKey, "86");
                if (map != null) {
                    Iterator iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        if (!TextUtils.isEmpty((String) entry.getValue())) {
                            mapSign.put((String) entry.getKey(), (String) entry.getValue());
                        }
                    }
                }
                // Salt is chosen by url as in postRequest, so calls to ApiEndpoints.baseUrl always
                // use the constant.
                String salt;
                if (url.contains(ApiEndpoints.baseUrl)) {
                    salt = RequestParams2.signingSalt;
                } else {
                    salt = (String) PrefsUtils.getValue(context, "checkToken", "");
                    if (TextUtils.isEmpty(salt)) {
                        salt = RequestParams2.signingSalt;
                    }
                }
                String sign = AppUtils.md5(AppUtils.buildQueryString(mapSign) + salt);
                requestParams.addBodyParameter(RequestParams2.signatureKey, sign);
                DebugLog.logDebug("request params:" + url + "&" + RequestParams2.signatureKey + "=" + sign);
                httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(context, context.getResources().getString(R.string.request_error) + "code(" + e.getExceptionCode() + ")", Toast.LENGTH_SHORT).show();
                        if (listener1 != null) {
                            // The xUtils exception itself is passed on, so the caller can read its
                            // code or message; on a transport failure the argument is never null.
                            listener1.error(e);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // Every reply that parses, except one with code 404, goes to success(),
                        // including non-zero error codes. No msg toast is shown for those, so the
                        // caller has to read the code and msg from the raw body itself.
                        try {
                            CommonRespBean respModel = JSON.parseObject(responseInfo.result, CommonRespBean.class);
                            // Code 404 shows msg as a toast, clears "mobile" and "uid", opens
                            // LoginActivity and skips the listener.
                            if (respModel.code == 404) {
                                Toast.makeText(context, respModel.msg, Toast.LENGTH_SHORT).show();
                                PrefsUtils.putValue(context, "mobile", "");
                                PrefsUtils.putValue(context, "uid", "");
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                            } else {
                                if (listener1 != null) {
                                    listener1.success(requestCode, responseInfo.result);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in the try shows request_error and calls error(null).
                            // This covers parsing, reading code on a null result, and the
                            // listener's own success(), so a listener must accept a null
                            // HttpException.
                            e.printStackTrace();
                            Toast.makeText(context, context.getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                            if (listener1 != null) {
                                listener1.error(null);
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * url 接口地址
     * map 需要的参数
     * requestCode 请求标记
     * listener 回调监听
     * showToast 是否需要显示错误信息
     */
    public static void postRequestOptionalToast(final Context context, String url, Map<String, String> map, final int requestCode, final HttpCallBackListener listener, final boolean showToast) {
        // context is used here with no null check, by the connectivity test and the toast, so
        // callers must pass a non-null one.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.failure();
            }

        } else {
            // From here on the request is built as in postRequest; showToast only affects the
            // success callback further down.
            final String uid = (String) PrefsUtils.getValue(context, "uid", "");
            final String token = (String) PrefsUtils.getValue(context, "token", "");
            final String longitude = (String) PrefsUtils.getValue(context, "location_longitude", "");
            final String latitude = (String) PrefsUtils.getValue(context, "location_latitude", "");

            HttpUtils httpUtils = new HttpUtils(7000);
            final HttpCallBackListener listener1 = listener;
            final RequestParams requestParams = new RequestParams();
            final HashMap<String, String> mapSign = new HashMap<>();
            requestParams.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
            if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(context)) && !"null".equals(PushManager.getInstance().getClientid(context))) {
                requestParams.addBodyParameter(RequestParams2.deviceIdKey, com.igexin.sdk.PushManager.getInstance().getClientid(context));
            } else {
                requestParams.addBodyParameter(RequestParams2.deviceIdKey, "");
            }
            requestParams.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
            requestParams.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
            requestParams.addBodyParameter(RequestParams2.appTypeKey, "0");
            requestParams.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
            if (TextUtils.isEmpty(uid)) {
                requestParams.addBodyParameter(RequestParams2.uidKey, "");
            } else {
                requestParams.addBodyParameter(RequestParams2.uidKey, uid);
            }
            if (TextUtils.isEmpty(token)) {
                requestParams.addBodyParameter(RequestParams2.tokenKey, "");
            } else {
                requestParams.addBodyParameter(RequestParams2.tokenKey, token);
            }
            if (TextUtils.isEmpty(latitude)) {
                requestParams.addBodyParameter(RequestParams2.latKey, "");
            } else {
                requestParams.addBodyParameter(RequestParams2.latKey, latitude);
            }
            if (TextUtils.isEmpty(longitude)) {
                requestParams.addBodyParameter(RequestParams2.lngKey, "");
            } else {
                requestParams.addBodyParameter(RequestParams2.lngKey, longitude);
            }
            requestParams.addBodyParameter(RequestParams2.phoneCodeKey, "86");
            if (map != null) {
                Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        requestParams.addBodyParameter(entry.getKey(), entry.getValue());
                        // This helper logs each caller field as it is added, key and value split
                        // by a full-width comma, but it does not log the url or the signature.
                        DebugLog.logDebug("request params:" + entry.getKey() + "，" + entry.getValue());
                    }
                }
            }
            mapSign.put(RequestParams2.deviceKey, String.valueOf(1));
            if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(context)) && !"null".equals(PushManager.getInstance().getClientid(context))) {
                mapSign.put(RequestParams2.deviceIdKey, com.igexin.sdk.PushManager.getInstance().getClientid(context));
            } else {
                mapSign.put(RequestParams2.deviceIdKey, "");
            }
            mapSign.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
            mapSign.put(RequestParams2.appTypeKey, "0");
            mapSign.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
            mapSign.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
            if (TextUtils.isEmpty(uid)) {
                mapSign.put(RequestParams2.uidKey, "");
            } else {
                mapSign.put(RequestParams2.uidKey, uid);
            }
            if (TextUtils.isEmpty(token)) {
                mapSign.put(RequestParams2.tokenKey, "");
            } else {
                mapSign.put(RequestParams2.tokenKey, token);
            }
            if (TextUtils.isEmpty(latitude)) {
                mapSign.put(RequestParams2.latKey, "");
            } else {
                mapSign.put(RequestParams2.latKey, latitude);
            }
            if (TextUtils.isEmpty(longitude)) {
                mapSign.put(RequestParams2.lngKey, "");
            } else {
                mapSign.put(RequestParams2.lngKey, longitude);
            }
            mapSign.put(RequestParams2.phoneCodeKey, "86");
            if (map != null) {
                Iterator iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if (!TextUtils.isEmpty((String) entry.getValue())) {
                        mapSign.put((String) entry.getKey(), (String) entry.getValue());
                    }
                }
            }
            // Same url-based salt rule as postRequest. The computed signature is added to the body
            // but not logged here.
            String salt;
            if (url.contains(ApiEndpoints.baseUrl)) {
                salt = RequestParams2.signingSalt;
            } else {
                salt = (String) PrefsUtils.getValue(context, "checkToken", "");
                if (TextUtils.isEmpty(salt)) {
                    salt = RequestParams2.signingSalt;
                }
            }
            String sign = AppUtils.md5(AppUtils.buildQueryString(mapSign) + salt);
            requestParams.addBodyParameter(RequestParams2.signatureKey, sign);

            httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    // The transport-failure toast is shown whatever showToast says, as is the
                    // no-network toast above.
                    Toast.makeText(context, context.getResources().getString(R.string.request_error) + "code(" + e.getExceptionCode() + ")", Toast.LENGTH_SHORT).show();
                    if (listener1 != null) {
                        listener1.failure();
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    CommonRespBean respModel = parseReply(responseInfo.result, listener1);
                    if (respModel != null) {
                        // Only code 0 counts as success, so a reply with code 10 arrives as
                        // error(10), unlike postRequestWithTag and postRequest.
                        if (respModel.code == 0) {
                            if (listener1 != null) {
                                listener1.success(requestCode, responseInfo.result);
                            }
                        } else {
                            // With showToast false the server's msg is not shown. Code 404 still
                            // clears the login fields and opens LoginActivity, and every other
                            // code still reaches error(code).
                            if (!TextUtils.isEmpty(respModel.msg) && showToast) {
                                Toast.makeText(context, respModel.msg, Toast.LENGTH_SHORT).show();
                            }
                            if (respModel.code == 404) {
                                PrefsUtils.putValue(context, "mobile", "");
                                PrefsUtils.putValue(context, "uid", "");
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                            } else {
                                if (listener1 != null) {
                                    listener1.error(respModel.code);
                                }
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * 无网络限制
     * url 接口地址
     * map 需要的参数
     * requestCode 请求标记
     * listener 回调监听
     */
    public static void postRequestSimple(final Context context, String url, Map<String, String> map, final int requestCode, final HttpCallBackListener2 listener) {
        // No connectivity check: with the network down the request is still attempted and fails
        // through onFailure, which shows the request_error toast and calls error(e).
        if (context != null) {
            // Only the context null check guards the call; a null context does nothing and calls
            // no listener.
            final String uid = (String) PrefsUtils.getValue(context, "uid", "");
            final String token = (String) PrefsUtils.getValue(context, "token", "");
            final String longitude = (String) PrefsUtils.getValue(context, "location_longitude", "");
            final String latitude = (String) PrefsUtils.getValue(context, "location_latitude", "");

            // Same 7000 timeout as the other helpers that pass one. The body fields below match
            // postRequest one for one.
            HttpUtils httpUtils = new HttpUtils(7000);
            final HttpCallBackListener2 listener1 = listener;
            final RequestParams requestParams = new RequestParams();
            final HashMap<String, String> mapSign = new HashMap<>();
            requestParams.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
            if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(context)) && !"null".equals(PushManager.getInstance().getClientid(context))) {
                requestParams.addBodyParameter(RequestParams2.deviceIdKey, com.igexin.sdk.PushManager.getInstance().getClientid(context));
            } else {
                requestParams.addBodyParameter(RequestParams2.deviceIdKey, "");
            }
            requestParams.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
            requestParams.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
            requestParams.addBodyParameter(RequestParams2.appTypeKey, "0");
            requestParams.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
            if (TextUtils.isEmpty(uid)) {
                requestParams.addBodyParameter(RequestParams2.uidKey, "");
            } else {
                requestParams.addBodyParameter(RequestParams2.uidKey, uid);
            }
            if (TextUtils.isEmpty(token)) {
                requestParams.addBodyParameter(RequestParams2.tokenKey, "");
            } else {
                requestParams.addBodyParameter(RequestParams2.tokenKey, token);
            }
            if (TextUtils.isEmpty(latitude)) {
                requestParams.addBodyParameter(RequestParams2.latKey, "");
            } else {
                requestParams.addBodyParameter(RequestParams2.latKey, latitude);
            }
            if (TextUtils.isEmpty(longitude)) {
                requestParams.addBodyParameter(RequestParams2.lngKey, "");
            } else {
                requestParams.addBodyParameter(RequestParams2.lngKey, longitude);
            }
            requestParams.addBodyParameter(RequestParams2.phoneCodeKey, "86");
            if (map != null) {
                Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        requestParams.addBodyParameter(entry.getKey(), entry.getValue());
                    }
                }
            }
            mapSign.put(RequestParams2.deviceKey, String.valueOf(1));
            if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(context)) && !"null".equals(PushManager.getInstance().getClientid(context))) {
                mapSign.put(RequestParams2.deviceIdKey, com.igexin.sdk.PushManager.getInstance().getClientid(context));
            } else {
                mapSign.put(RequestParams2.deviceIdKey, "");
            }
            mapSign.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
            mapSign.put(RequestParams2.appTypeKey, "0");
            mapSign.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
            mapSign.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
            if (TextUtils.isEmpty(uid)) {
                mapSign.put(RequestParams2.uidKey, "");
            } else {
                mapSign.put(RequestParams2.uidKey, uid);
            }
            if (TextUtils.isEmpty(token)) {
                mapSign.put(RequestParams2.tokenKey, "");
            } else {
                mapSign.put(RequestParams2.tokenKey, token);
            }
            if (TextUtils.isEmpty(latitude)) {
                mapSign.put(RequestParams2.latKey, "");
            } else {
                mapSign.put(RequestParams2.latKey, latitude);
            }
            if (TextUtils.isEmpty(longitude)) {
                mapSign.put(RequestParams2.lngKey, "");
            } else {
                mapSign.put(RequestParams2.lngKey, longitude);
            }
            mapSign.put(RequestParams2.phoneCodeKey, "86");
            if (map != null) {
                Iterator iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if (!TextUtils.isEmpty((String) entry.getValue())) {
                        mapSign.put((String) entry.getKey(), (String) entry.getValue());
                    }
                }
            }

            // The salt ignores the url. The stored checkToken is used whenever it has text, even
            // for a url containing ApiEndpoints.baseUrl, where the other POST helpers would use
            // the constant.
            String salt = (String) PrefsUtils.getValue(context, "checkToken", "");
            if (TextUtils.isEmpty(salt)) {
                salt = RequestParams2.signingSalt;
            }
            String sign = AppUtils.md5(AppUtils.buildQueryString(mapSign) + salt);
            requestParams.addBodyParameter(RequestParams2.signatureKey, sign);
            // The signature is logged here as in postRequest, even though this helper does nothing
            // with the reply.
            DebugLog.logDebug("request params:" + url + "&" + RequestParams2.signatureKey + "=" + sign);
            httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    Toast.makeText(context, context.getResources().getString(R.string.request_error) + "code(" + e.getExceptionCode() + ")", Toast.LENGTH_SHORT).show();
                    if (listener1 != null) {
                        listener1.error(e);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The body is handed over as received, with no parsing, code check, msg toast
                    // or 404 handling; any checks on the reply are the caller's job.
                    if (listener1 != null) {
                        listener1.success(requestCode, responseInfo.result);
                    }
                }
            });
        }
    }


    /**
     * 获取签名参数
     */
    public static String buildSignedQuery(final Context context, Map<String, String> map) {
        // Returns a query string with no leading "?", signed the same way as the POST bodies. It
        // returns null when context is null or there is no network; the no-network case also shows
        // a toast.
        if (context != null) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();

            } else {
                // Nothing is sent from here; the values read below feed both the signature map and
                // the returned text.
                final String uid = (String) PrefsUtils.getValue(context, "uid", "");
                final String token = (String) PrefsUtils.getValue(context, "token", "");
                final String longitude = (String) PrefsUtils.getValue(context, "location_longitude", "");
                final String latitude = (String) PrefsUtils.getValue(context, "location_latitude", "");
                final HashMap<String, String> mapSign = new HashMap<>();
                mapSign.put(RequestParams2.deviceKey, String.valueOf(1));
                // query is built in step with mapSign, field by field. Built-in values are
                // appended without URL encoding, while caller values are encoded below.
                String query = RequestParams2.deviceKey + "=1";
                if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(context)) && !"null".equals(PushManager.getInstance().getClientid(context))) {
                    mapSign.put(RequestParams2.deviceIdKey, com.igexin.sdk.PushManager.getInstance().getClientid(context));
                    query = query + "&" + RequestParams2.deviceIdKey + "=" + com.igexin.sdk.PushManager.getInstance().getClientid(context);
                } else {
                    mapSign.put(RequestParams2.deviceIdKey, "");
                    // When there is no usable push client id the key is appended alone, with no
                    // "=", while mapSign holds an empty string for it.
                    query = query + "&" + RequestParams2.deviceIdKey;
                }
                mapSign.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
                query = query + "&" + RequestParams2.versionKey + "=" + DeviceInfoUtils.getVersionName(context);
                mapSign.put(RequestParams2.appTypeKey, "0");
                query = query + "&" + RequestParams2.appTypeKey + "=" + "0";
                mapSign.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
                query = query + "&" + RequestParams2.uniqueIdKey + "=" + AppUtils.getUniqueId(context);
                mapSign.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
                query = query + "&" + RequestParams2.languageKey + "=" + AppUtils.getLanguageCode(context);
                // The uid, token, lat and lng branches append "key=" with an empty value when
                // nothing is stored, so each key always appears in the query text.
                if (TextUtils.isEmpty(uid)) {
                    mapSign.put(RequestParams2.uidKey, "");
                    query = query + "&" + RequestParams2.uidKey + "=" + "";
                } else {
                    mapSign.put(RequestParams2.uidKey, uid);
                    query = query + "&" + RequestParams2.uidKey + "=" + uid;
                }
                if (TextUtils.isEmpty(token)) {
                    mapSign.put(RequestParams2.tokenKey, "");
                    query = query + "&" + RequestParams2.tokenKey + "=" + "";
                } else {
                    mapSign.put(RequestParams2.tokenKey, token);
                    query = query + "&" + RequestParams2.tokenKey + "=" + token;
                }
                if (TextUtils.isEmpty(latitude)) {
                    mapSign.put(RequestParams2.latKey, "");
                    query = query + "&" + RequestParams2.latKey + "=" + "";
                } else {
                    mapSign.put(RequestParams2.latKey, latitude);
                    query = query + "&" + RequestParams2.latKey + "=" + latitude;
                }
                if (TextUtils.isEmpty(longitude)) {
                    mapSign.put(RequestParams2.lngKey, "");
                    query = query + "&" + RequestParams2.lngKey + "=" + "";
                } else {
                    mapSign.put(RequestParams2.lngKey, longitude);
                    query = query + "&" + RequestParams2.lngKey + "=" + longitude;
                }
                mapSign.put(RequestParams2.phoneCodeKey, "86");
                query = query + "&" + RequestParams2.phoneCodeKey + "=86";
                // Caller values go through Uri.encode before being appended, while mapSign keeps
                // the raw text. Example: {"q":"a b"} adds "&q=a%20b" to the query, but "a b" is
                // what gets signed. Keys are appended unencoded.
                if (map != null) {
                    Iterator iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        if (!TextUtils.isEmpty((String) entry.getValue())) {
                            mapSign.put((String) entry.getKey(), (String) entry.getValue());
                            query = query + "&" + entry.getKey() + "=" + Uri.encode((String) entry.getValue());
                        }
                    }
                }
                // The stored checkToken is preferred, with the constant as fallback. There is no
                // url here to test against ApiEndpoints.baseUrl.
                String salt = (String) PrefsUtils.getValue(context, "checkToken", "");
                if (TextUtils.isEmpty(salt)) {
                    salt = RequestParams2.signingSalt;
                }
                String sign = AppUtils.md5(AppUtils.buildQueryString(mapSign) + salt);
                // The signature is appended last. A caller key equal to a built-in key appears
                // twice in the query, once with each value, while mapSign and so the signature
                // keep only the caller's value.
                query = query + "&" + RequestParams2.signatureKey + "=" + sign;
                return query;
            }
        }
        return null;
    }


    /**
     * 获取带签名参数的完整地址
     */
    public static String buildSignedUrl(String url,final Context context, Map<String, String> map) {
        // Builds the same signed parameters as buildSignedQuery, but picks the salt by url as the
        // POST helpers do. Returns the url with the query appended, or null when context is null
        // or there is no network.
        if (context != null) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();

            } else {
                // These reads happen only once the network check passes, so a failed check leaves
                // PrefsUtils untouched.
                final String uid = (String) PrefsUtils.getValue(context, "uid", "");
                final String token = (String) PrefsUtils.getValue(context, "token", "");
                final String longitude = (String) PrefsUtils.getValue(context, "location_longitude", "");
                final String latitude = (String) PrefsUtils.getValue(context, "location_latitude", "");
                final HashMap<String, String> mapSign = new HashMap<>();
                mapSign.put(RequestParams2.deviceKey, String.valueOf(1));
                // The query text starts without "?" or "&", so the caller's url supplies the
                // separator before it.
                String query = RequestParams2.deviceKey + "=1";
                if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(context)) && !"null".equals(PushManager.getInstance().getClientid(context))) {
                    mapSign.put(RequestParams2.deviceIdKey, com.igexin.sdk.PushManager.getInstance().getClientid(context));
                    query = query + "&" + RequestParams2.deviceIdKey + "=" + com.igexin.sdk.PushManager.getInstance().getClientid(context);
                } else {
                    mapSign.put(RequestParams2.deviceIdKey, "");
                    // As in buildSignedQuery, the empty-id branch appends the bare key while the
                    // signature map gets an empty string.
                    query = query + "&" + RequestParams2.deviceIdKey;
                }
                mapSign.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
                query = query + "&" + RequestParams2.versionKey + "=" + DeviceInfoUtils.getVersionName(context);
                mapSign.put(RequestParams2.appTypeKey, "0");
                query = query + "&" + RequestParams2.appTypeKey + "=" + "0";
                mapSign.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
                query = query + "&" + RequestParams2.uniqueIdKey + "=" + AppUtils.getUniqueId(context);
                mapSign.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
                query = query + "&" + RequestParams2.languageKey + "=" + AppUtils.getLanguageCode(context);
                if (TextUtils.isEmpty(uid)) {
                    mapSign.put(RequestParams2.uidKey, "");
                    query = query + "&" + RequestParams2.uidKey + "=" + "";
                } else {
                    mapSign.put(RequestParams2.uidKey, uid);
                    query = query + "&" + RequestParams2.uidKey + "=" + uid;
                }
                if (TextUtils.isEmpty(token)) {
                    mapSign.put(RequestParams2.tokenKey, "");
                    query = query + "&" + RequestParams2.tokenKey + "=" + "";
                } else {
                    mapSign.put(RequestParams2.tokenKey, token);
                    query = query + "&" + RequestParams2.tokenKey + "=" + token;
                }
                if (TextUtils.isEmpty(latitude)) {
                    mapSign.put(RequestParams2.latKey, "");
                    query = query + "&" + RequestParams2.latKey + "=" + "";
                } else {
                    mapSign.put(RequestParams2.latKey, latitude);
                    query = query + "&" + RequestParams2.latKey + "=" + latitude;
                }
                if (TextUtils.isEmpty(longitude)) {
                    mapSign.put(RequestParams2.lngKey, "");
                    query = query + "&" + RequestParams2.lngKey + "=" + "";
                } else {
                    mapSign.put(RequestParams2.lngKey, longitude);
                    query = query + "&" + RequestParams2.lngKey + "=" + longitude;
                }
                mapSign.put(RequestParams2.phoneCodeKey, "86");
                query = query + "&" + RequestParams2.phoneCodeKey + "=86";
                // Caller values are encoded with Uri.encode in the query but signed raw, exactly
                // as in buildSignedQuery.
                if (map != null) {
                    Iterator iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        if (!TextUtils.isEmpty((String) entry.getValue())) {
                            mapSign.put((String) entry.getKey(), (String) entry.getValue());
                            query = query + "&" + entry.getKey() + "=" + Uri.encode((String) entry.getValue());
                        }
                    }
                }
                // The salt is chosen from the caller's url before the query is joined on, so the
                // ApiEndpoints.baseUrl test sees only what the caller passed in.
                String salt;
                if (url.contains(ApiEndpoints.baseUrl)) {
                    salt = RequestParams2.signingSalt;
                } else {
                    salt = (String) PrefsUtils.getValue(context, "checkToken", "");
                    if (TextUtils.isEmpty(salt)) {
                        salt = RequestParams2.signingSalt;
                    }
                }
                String sign = AppUtils.md5(AppUtils.buildQueryString(mapSign) + salt);
                query = query + "&" + RequestParams2.signatureKey + "=" + sign;
                // The query is joined with no separator, so url must already end where a parameter
                // can begin. For example, a url ending in "?" yields a complete address whose
                // first parameter is deviceKey.
                url = url +  query;
                return url;
            }
        }
        return null;
    }

}
