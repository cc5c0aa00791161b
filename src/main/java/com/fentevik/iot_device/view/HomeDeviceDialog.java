/*
 * Shows a full-width dialog pinned to the bottom of the screen, with four device icons and a close
 * icon, and plays a staggered rise-and-fade entrance on the four device icons. The constructor
 * shows the dialog straight away, so creating an instance is enough to display it. The stagger
 * comes from the animation start callbacks. Each one hides the icons that are not yet due and
 * posts a delayed message to messageHandler, which then makes the next icon visible. Callers
 * attach tap behaviour through the setter methods and close the dialog with dismiss().
 */
package com.fentevik.iot_device.view;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.view.animation.TranslateFadeAnimator;
import com.daimajia.androidanimations.library.YoYo;

/**
 * 底部弹出的设备选择对话框，4个图标依次播放入场动画
 */
public class HomeDeviceDialog {
    /**
     * Used only to show the Toast when an animation is cancelled.
     */
    Context context;
    /**
     * Created and shown in the constructor; dismiss() closes it.
     */
    AlertDialog dialog;
    /**
     * Looked up from the dialog window after its content is set, so the click setters can only be
     * used once the constructor has returned.
     */
    ImageView flowIcon,airIcon,electricityIcon,energyIcon,closeIcon;

    public HomeDeviceDialog(Context context){
        this.context = context;
        // show() is called before any window changes because the AlertDialog builds its own
        // content when it is first shown; the layout set further down goes in after that and
        // replaces it.
        dialog = new AlertDialog.Builder(context,R.style.common_dialog_style).create();
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();


        // The width comes from the default display's metrics, so the dialog spans the full screen
        // width in pixels.
        DisplayMetrics d = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸
        params.width = d.widthPixels; // 宽度设置为屏幕

        window.setAttributes(params);


        // The second setAttributes applies bottom gravity on top of the width that was applied
        // just before.
        params.gravity = Gravity.BOTTOM; // 显示在底部
        window.setAttributes(params);
        // The icons can only be found after this layout becomes the window content.
        window.setContentView(R.layout.dialog_home_device_new);
        flowIcon = (ImageView) window.findViewById(R.id.dialog_iv_flow);
        airIcon = (ImageView) window.findViewById(R.id.dialog_iv_air);
        electricityIcon = (ImageView) window.findViewById(R.id.dialog_iv_electricityMeter);
        energyIcon = (ImageView) window.findViewById(R.id.dialog_iv_energy);
        closeIcon = (ImageView) window.findViewById(R.id.dialog_iv_close);
        // Runs inside the constructor, so the entrance plays as soon as the dialog appears.
        playEntranceAnimations();
    }
    /**
     * Starts all four animations in one pass, each lasting 700 ms on an accelerate-decelerate
     * curve. The flow icon starts at once and the other three after a 100 ms delay, so three icons
     * move together. Their visibility is switched on one step later by the messages posted from
     * the start callbacks.
     */
    private void playEntranceAnimations() {
        YoYo.with(new TranslateFadeAnimator())
                .duration(700)
                .repeat(1)
                .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // When the first animation starts, the other three icons are hidden, and
                        // message 1 reveals the air icon about 100 ms later.
                        airIcon.setVisibility(View.GONE);
                        electricityIcon.setVisibility(View.GONE);
                        energyIcon.setVisibility(View.GONE);
                        messageHandler.sendEmptyMessageDelayed(1,100);

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .playOn(flowIcon);

        // When the air icon starts, at about 100 ms, it hides the two icons after it and posts
        // message 2, so the electricity icon appears at about 200 ms.
        YoYo.with(new TranslateFadeAnimator())
                .duration(700)
                .repeat(1)
                .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
                .interpolate(new AccelerateDecelerateInterpolator())
                .delay(100) // 延时的长短也是对效果的影响因子
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        electricityIcon.setVisibility(View.GONE);
                        energyIcon.setVisibility(View.GONE);
                        messageHandler.sendEmptyMessageDelayed(2,100);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Shown only if this animation is cancelled.
                        Toast.makeText(context, "canceled previous animation", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                })
                .playOn(airIcon);

        // This animation starts at the same 100 ms delay as the air icon, so message 3 for the
        // energy icon also arrives at about 200 ms.
        YoYo.with(new TranslateFadeAnimator())
                .duration(700)
                .repeat(1)
                .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
                .interpolate(new AccelerateDecelerateInterpolator())
                .delay(100) // 延时的长短也是对效果的影响因子
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        energyIcon.setVisibility(View.GONE);
                        messageHandler.sendEmptyMessageDelayed(3,100);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        Toast.makeText(context, "canceled previous animation", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                })
                .playOn(electricityIcon);

        // The last icon has nothing left to reveal, so its start callback is empty.
        YoYo.with(new TranslateFadeAnimator())
                .duration(700)
                .repeat(1)
                .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
                .interpolate(new AccelerateDecelerateInterpolator())
                .delay(100) // 延时的长短也是对效果的影响因子
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                })
                .playOn(energyIcon);
    }
    /**
     * The field initialiser runs before the constructor body, so the handler already exists when
     * the start callbacks post to it. The no-argument Handler binds to the looper of the thread
     * that creates it, so the dialog must be built on a looper thread such as the main thread.
     * Codes 1, 2 and 3 each reveal one icon, and other codes are ignored.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    airIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    electricityIcon.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    energyIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * These setters only attach listeners; the listener decides what a tap does, including closing
     * the dialog through dismiss().
     */
    public void setFlowClickListener(View.OnClickListener listener){
        flowIcon.setOnClickListener(listener);
    }
    public void setEnergyClickListener(View.OnClickListener listener){
        energyIcon.setOnClickListener(listener);
    }
    public void setAirClickListener(View.OnClickListener listener){
        airIcon.setOnClickListener(listener);
    }
    public void setElectricityClickListener(View.OnClickListener listener){
        electricityIcon.setOnClickListener(listener);
    }
    public void setCloseClickListener(View.OnClickListener listener){
        closeIcon.setOnClickListener(listener);
    }

    public void dismiss(){
        // Drops a still-pending message 1 so the air icon is not made visible after the dialog is
        // gone.
        messageHandler.removeMessages(1);
        dialog.dismiss();
    }
}
