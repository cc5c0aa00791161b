/*
 * Settings screen with a title bar and a back arrow. The xUtils @OnClick binding routes three
 * views to one handler: back closes the screen, the domain row opens DomainLoginOutActivity, and
 * setting_rl opens MessageSettingActivity.
 */
package com.fentevik.iot_device.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.function.home.DomainLoginOutActivity;
import com.fentevik.iot_device.view.CustomActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SettingActivity extends AppCompatActivity{
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        MyApplication3.getInstance().addActivity(this);
        // Injection must follow setContentView so the annotated views and click bindings find
        // their targets.
        ViewUtils.inject(this);
        initActionBar();
    }

    private void initActionBar() {
        actionBar.initialize(SettingActivity.this);
        actionBar.updateActionBarTitle(getString(R.string.setting));
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * The listed view ids are bound to this method by the annotation, so a new clickable row must
     * be added both here and in the switch.
     */
    @OnClick({R.id.actionbar_back,R.id.rlChangeDomain,R.id.setting_rl})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.rlChangeDomain:
                startActivity(new Intent(getApplication(), DomainLoginOutActivity.class));
                break;
            case R.id.setting_rl:
                startActivity(new Intent(this,MessageSettingActivity.class));
                break;
        }
    }
}
