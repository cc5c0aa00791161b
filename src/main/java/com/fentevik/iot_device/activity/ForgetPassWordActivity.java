/*
 * Collects a phone number for password recovery and throttles the send-code button with a
 * 60-second countdown. Tapping send checks that the trimmed number is non-empty and passes
 * AppUtils.isPhoneNumber. It then starts SendCodeTimer, which keeps the button disabled and shows
 * the seconds left. The next button opens ConfirmPassWordActivity and cancel closes the screen.
 * onDestroy cancels any running timer so no later tick touches the views.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class ForgetPassWordActivity extends Activity {
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;

    @ViewInject(R.id.actionbar_cancle)
    private TextView actionBarCancel;

    //    发送验证码
    @ViewInject(R.id.forget_send_yzm)
    private TextView sendCodeButton;


    @ViewInject(R.id.forget_et_phone)
    private EditText phoneInput;

    @ViewInject(R.id.forget_et_yzm)
    private EditText codeInput;

    /**
     * Holds the latest countdown so onDestroy can cancel it; it stays null until a valid number is
     * submitted.
     */
    private SendCodeTimer sendCodeTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pw_send);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.forget_title));
        actionBarCancel.setVisibility(View.VISIBLE);
    }


    @OnClick({R.id.forget_send_yzm, R.id.forget_next,R.id.actionbar_cancle})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_send_yzm:
                // An empty number gets its own message, and the break skips the format check.
                if (TextUtils.isEmpty((phoneInput.getText().toString().trim()))) {
                    Toast.makeText(this, R.string.empty_tips, Toast.LENGTH_SHORT).show();
                    break;
                }

                // A number that passes starts the countdown; one that fails shows phone_tips and
                // leaves the button enabled.
                if (AppUtils.isPhoneNumber(phoneInput.getText().toString().trim())) {
//                发送验证码
                    startCountDown();
                } else {
                    Toast.makeText(this, R.string.phone_tips, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.forget_next:
                startActivity(new Intent(this, ConfirmPassWordActivity.class));
                break;
            case R.id.actionbar_cancle:
                finish();
                break;
        }

    }

    private void startCountDown() {
        // Disabling the button first means a second tap cannot start another timer while this one
        // runs.
        sendCodeButton.setEnabled(false);
        sendCodeTimer = new SendCodeTimer();
        sendCodeTimer.start();
    }

    /**
     * Counts down 60000 ms in 1000 ms steps and drives the button's label, colour and enabled
     * state through the activity's fields.
     */
    private class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer() {
            super(60000, 1000);
        }

        @Override
        public void onFinish() {
            // Restores the enabled state, colour and original label once the full minute has
            // passed.
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(getResources().getColor(R.color.login_button_color));
            sendCodeButton.setText(getString(R.string.send_yzm));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (sendCodeButton != null) {
                sendCodeButton.setEnabled(false);
                sendCodeButton.setTextColor(Color.GRAY);
                // Remaining time is shown in whole seconds by integer division; for example, 45300
                // ms left displays 45 in the send_yzm_later pattern.
                sendCodeButton.setText(String.format(getString(R.string.send_yzm_later), millisUntilFinished / 1000));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent records each visible session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls after the activity is gone.
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
        }
        super.onDestroy();
    }
}
