package com.fentevik.iot_device.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.LoadMessageBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.Timer;
import java.util.TimerTask;

public class MessageService extends Service {

        private Timer timer;
        private TimerTask timerTask;
        private String userId;
        private String token;

        @Override
        public IBinder onBind(Intent intent) {
                return null;
        }

        @Override
        public void onCreate() {
                super.onCreate();
                userId = (String) PrefsUtils.getValue(this, "uid", "");
                token = (String) PrefsUtils.getValue(this, "token", "");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
                // 定时轮询消息
                timer = new Timer(true);
                scheduleTimer();
                return super.onStartCommand(intent, flags, startId);
        }


        /**
         定时获取最新消息。
         */
        private void scheduleTimer() {
                if (timer != null && timerTask != null) {
                        timerTask.cancel();
                        timerTask = null;
                }
                timerTask = new TimerTask() {
                        @Override
                        public void run() {
                                loadMessageCount();
                        }
                };
                //每隔1分钟轮询一次。
                timer.schedule(timerTask, 1000, 1000 * 60);
        }


        /**
         取消定时器。
         */
        private void cancelTimer() {
                if (timerTask != null) {
                        timerTask.cancel();
                }
                timerTask = null;
        }


        /*
         获取消息数并保存，未登录或请求失败时停止服务。
         */
        private void loadMessageCount() {
                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
                        stopSelf();
                        return;
                }
                String url = ApiEndpoints.backupBaseUrl + ApiEndpoints.messageCount;
                HttpHelper.postRequestWithCallback2(this,
                        url, null,
                        0,
                        new HttpCallBackListener2() {
                                @Override
                                public void success(int responseCode, String resultString) {
                                        CommonRespBean respBean = JSON.parseObject(resultString, CommonRespBean.class);
                                        if (respBean == null) {
                                                stopSelf();
                                                return;
                                        }
                                        if (respBean.code == 0) {
                                                LoadMessageBean messageBean = JSON.parseObject(resultString, LoadMessageBean.class);
                                                PrefsUtils.putValue(MessageService.this, "get_message", messageBean.data.count);
                                        } else {
                                                stopSelf();
                                        }
                                }

                                @Override
                                public void error(HttpException error) {
                                        stopSelf();

                                }
                        });
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                cancelTimer();
        }
}
