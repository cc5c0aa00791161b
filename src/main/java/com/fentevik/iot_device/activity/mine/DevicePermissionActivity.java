/*
 * Shows two tabs for permission audits in one frame. The first holds a WaitAuditFragment and the
 * second a HaveAuditFragment. switchTab clears both tabs' selected state, marks the chosen tab,
 * shows only its underline and replaces the frame's fragment. Each fragment is created on first
 * use and reused on later switches.
 */
package com.fentevik.iot_device.activity.mine;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.fragment.audit.HaveAuditFragment;
import com.fentevik.iot_device.fragment.audit.WaitAuditFragment;
import com.fentevik.iot_device.view.CustomActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class DevicePermissionActivity extends Activity {
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backIcon;
    private TextView tab1, tab2;
    private View tab1Line, tab2Line;
    private WaitAuditFragment waitAuditFragment;
    private HaveAuditFragment haveAuditFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_permission);
        // Injection must run after setContentView and before the action bar is used, or the
        // annotated fields stay null.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.permission_audit));
        initViews();
        // The screen opens on the first tab.
        switchTab(0);
    }

    private void initViews() {
        backIcon.setVisibility(View.VISIBLE);
        // The tabs and underlines are looked up here, since they are not injected, and must be set
        // before switchTab runs.
        tab1 = (TextView) findViewById(R.id.tv1);
        tab2 = (TextView) findViewById(R.id.tv2);
        tab1Line = findViewById(R.id.bar1);
        tab2Line = findViewById(R.id.bar2);
    }

    @OnClick({R.id.actionbar_back, R.id.tv1, R.id.tv2})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.tv1:
                switchTab(0);
                break;
            case R.id.tv2:
                switchTab(1);
                break;
            default:
                break;
        }
    }

    /**
     * Takes 0 or 1. Any other index only clears both tabs' selection, leaving the underlines and
     * fragment as they were. The cached fragment is reused, so switching back does not create a
     * new instance.
     */
    public void switchTab(int tabIndex) {
        resetTabs();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        switch (tabIndex) {
            case 0:
                tab1.setSelected(true);
                tab1Line.setVisibility(View.VISIBLE);
                tab2Line.setVisibility(View.GONE);
                if (waitAuditFragment == null) {
                    waitAuditFragment = new WaitAuditFragment();
                }
                ft.replace(R.id.device_permission_frameLayout, waitAuditFragment);
                ft.commit();
                break;
            case 1:
                tab2.setSelected(true);
                tab1Line.setVisibility(View.GONE);
                tab2Line.setVisibility(View.VISIBLE);
                if (haveAuditFragment == null) {
                    haveAuditFragment = new HaveAuditFragment();
                }
                ft.replace(R.id.device_permission_frameLayout, haveAuditFragment);
                ft.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Both tabs are deselected so only the tab chosen next shows as selected.
     */
    private void resetTabs() {
        tab1.setSelected(false);
        tab2.setSelected(false);
    }
}
