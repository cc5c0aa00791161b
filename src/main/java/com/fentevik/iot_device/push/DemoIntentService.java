/*
 * Receives callbacks from the Getui push SDK as a GTIntentService. Each pass-through message is
 * acknowledged with a feedback call. Its payload is decoded as text and parsed as JSON into a
 * PushResultBean. The result is shown as a notification whose tap target, MessageActivity, gets a
 * "type" extra chosen from the bean's content field, and the app is then told through a
 * new-message broadcast. When the SDK reports a client id that differs from the one kept in
 * preferences, the service posts to the device-id update endpoint and stores the new id only after
 * that request succeeds. Set-tag and feedback command results are only turned into log lines, and
 * a static counter shared across instances both counts payloads and supplies the notification id.
 */
package com.fentevik.iot_device.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.message.MessageActivity;
import com.fentevik.iot_device.bean.push.PushResultBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {

    private static final String TAG = "GetuiSdkDemo";

    /** 透传消息计数，同时用作通知 id */
    private static int receivedCount = 0;

    public DemoIntentService() {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        // The feedback is sent before the payload is checked, so a message with a null payload is
        // still acknowledged, always with the fixed code 90001.
        Log.d(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));
        Log.d(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = "
                + messageid + "\npkg = " + pkg + "\ncid = " + cid);
        // A null payload is only logged: the counter is not incremented, no notification is shown
        // and no broadcast is sent.
        if (payload == null) {
            Log.e(TAG, "receiver payload = null");
        } else {
            // The bytes are decoded with the platform default charset.
            String data = new String(payload);
            Log.d(TAG, "receiver payload = " + data);
            // The counter is incremented before the notification is built, so the first payload
            // uses id 1 and each later one uses a new id, leaving earlier notifications in place
            // instead of replacing them.
            receivedCount++;

            //开启推送
            showNotification(data);
        }
    }

    @Override
    public void onReceiveClientId(final Context context, final String clientid) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        // The stored id defaults to an empty string, so the equals call below never runs on null,
        // and on first run any non-null id counts as new.
        String oldClientId = (String) PrefsUtils.getValue(context, "clientId",
                "");
        // A null id is ignored, and an id equal to the stored one causes no network call.
        if (clientid != null && ! oldClientId.equals(clientid)) {
            // Posts to backupBaseUrl plus the update-device-id path with request type 1; only the
            // success callback does anything.
            HttpHelper.postRequest(context,
                    ApiEndpoints.backupBaseUrl
                            + ApiEndpoints.userUpdateDeviceId, null, 1,
                    new HttpCallBackListener() {

                        @Override
                        public void success(int requestType, final String resultString) {
                            // The id is saved only on success, so after an error or failure the
                            // old value stays and a later callback with the same id triggers the
                            // request again.
                            PrefsUtils.putValue(context, "clientId", clientid);
                        }
                        @Override
                        public void error(int errorType) {
                        }
                        @Override
                        public void failure() {
                        }
                    });
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);

        // Action 10009 is treated as a set-tag result and 10006 as a feedback result, and the
        // casts rely on the SDK delivering those subclasses for those codes; any other action is
        // only logged above.
        int action = cmdMessage.getAction();

        if (action == 10009) {
            handleSetTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10006) {
            handleFeedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    /**
     * Turns the set-tag result code into readable text for the log only; nothing else reads the
     * text.
     */
    private void handleSetTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        // Starts as the unknown-error text, so any code without a case (for example 20007) keeps
        // it through the default branch.
        String text = "设置标签失败, 未知异常";
        // Integer.valueOf throws NumberFormatException for a null or non-numeric code, before any
        // text is logged.
        switch (Integer.valueOf(code)) {
            case 0:
                text = "设置标签成功";
                break;

            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;

            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;

            case 20003:
                text = "设置标签失败, 标签重复";
                break;

            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;

            case 20005:
                text = "设置标签失败, 未知异常";
                break;

            case 20006:
                text = "设置标签失败, tag 为空";
                break;

            case 20008:
                text = "还未登陆成功";
                break;

            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;

            case 20010:
                text = "已存 tag 超过限制";
                break;

            default:
                break;
        }

        Log.d(TAG, "settag result sn = " + sn + ", code = " + code + ", text = " + text);
    }

    /**
     * Copies the feedback receipt fields into a single debug log line and does nothing else with
     * them.
     */
    private void handleFeedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        Log.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = "
                + actionid + "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    private void logResult(String op, int seq) {

    }

    /**
     * Parses the pushed JSON and, when a bean results, builds an auto-cancelling notification,
     * posts it under receivedCount and then broadcasts ACTION_NEW_MESSAGE; when parsing yields
     * null, nothing is shown or broadcast.
     */
    public void showNotification(String content) {
        PushResultBean bean = JSON.parseObject(content, PushResultBean.class);
        if (bean != null) {
            String title = bean.title;
            String text = bean.text;

            NotificationManager NM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.splash_logo);

            //0是新闻和公告，1是订单，2是设备
            if ("1".equals(bean.content)) {
                //跳转订单
                Intent orderIntent = new Intent(getApplicationContext(), MessageActivity.class);
                orderIntent.putExtra("type", "order");
                // Each type has its own request code (0x102, 0x103, 0x104). The three intents
                // differ only in their extra, and with flags 0 the same request code would return
                // an existing PendingIntent carrying the stale extra.
                PendingIntent orderPendingIntent = PendingIntent.getActivity(this, 0x102, orderIntent, 0);
                builder.setContentIntent(orderPendingIntent);
            } else if ("2".equals(bean.content)) {
                // 2代表设备
                Intent deviceIntent = new Intent(getApplicationContext(), MessageActivity.class);
                deviceIntent.putExtra("type", "device");
                PendingIntent devicePendingIntent = PendingIntent.getActivity(this, 0x103, deviceIntent, 0);
                builder.setContentIntent(devicePendingIntent);
            } else if ("0".equals(bean.content)) {
                //0代表新闻和公告
                Intent newsIntent = new Intent(getApplicationContext(), MessageActivity.class);
                newsIntent.putExtra("type", "news");
                PendingIntent newsPendingIntent = PendingIntent.getActivity(this, 0x104, newsIntent, 0);
                builder.setContentIntent(newsPendingIntent);
            }

            // If content is none of "0", "1" or "2", including null, no content intent was set on
            // the builder.
            Notification n = builder.build();
            // 弹窗
            NM.notify(receivedCount, n);
            // The broadcast carries only the action, with no extras, and is sent after the
            // notification is posted.
            Intent i = new Intent();
            i.setAction(BroadcastActions.ACTION_NEW_MESSAGE);
            //发送新消息广播
            this.sendBroadcast(i);
        }
    }

}
