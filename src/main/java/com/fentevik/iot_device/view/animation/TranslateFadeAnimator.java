/*
 * YoYo animation that slides a view up from below into place while fading it in.
 */
package com.fentevik.iot_device.view.animation;

import android.animation.ObjectAnimator;
import android.view.View;

import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.utils.DensityUtils;
import com.daimajia.androidanimations.library.BaseViewAnimator;

public class TranslateFadeAnimator  extends BaseViewAnimator {

    @Override public void prepare(View target) {
        // Before the view has been measured its height is 0, so this becomes -60.
        int pureHeight = target.getMeasuredHeight()-60;

        // The keyframes are spread evenly over the duration. translationY goes from 250 dp (in
        // pixels) to pureHeight, then 30, then 0, while alpha reaches 1 within the first third and
        // holds there.
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", DensityUtils.dp2px(MyApplication3.getInstance().getApplicationContext(), 250),
                        pureHeight, 30, 0),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1,1,1)
        );
    }
}
