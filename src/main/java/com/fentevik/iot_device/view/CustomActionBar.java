package com.fentevik.iot_device.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;

/**
 * 标题栏. Each layout writes the bar's children (actionbar_back, actionbar_title and the other
 * actionbar_* views) inside it, so a screen finds them from its own root as well.
 */
public class CustomActionBar extends RelativeLayout {

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The back button closes the activity unless the screen has already given it a click handler
     * (xUtils @OnClick is bound before this runs). A handler the screen sets later replaces this
     * one.
     */
    public void initialize(final Activity activity) {
        View backView = findViewById(R.id.actionbar_back);
        if (!backView.hasOnClickListeners()) {
            backView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    public void updateActionBarTitle(String title) {
        ((TextView) findViewById(R.id.actionbar_title)).setText(title);
    }
}
