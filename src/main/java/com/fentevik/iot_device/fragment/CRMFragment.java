/*
 * Turns a grid of CRM menu tiles into navigation: each tile click starts its own screen, and some
 * screens get an int extra that picks a mode. onCreateView inflates the layout, then xUtils binds
 * the injected field and the click handler to it. Each time the fragment resumes, it logs the page
 * start for analytics and reads the stored user level, showing a no-permission toast when that
 * level is 3.
 */
package com.fentevik.iot_device.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.BusinessActivity;
import com.fentevik.iot_device.activity.ContactsActivity;
import com.fentevik.iot_device.activity.EmployeeActivity;
import com.fentevik.iot_device.activity.NewCustomerActivity;
import com.fentevik.iot_device.activity.potential.PotentialListActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderListActivity;
import com.fentevik.iot_device.function.crm.product.activity.ActivityProductList;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class CRMFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; checkPermission uses it for the preferences read
     * and the toast, so it is only valid between those two callbacks.
     */
    private Context context;

    /**
     * Filled in by ViewUtils.inject in onCreateView, so it stays null until the view has been
     * inflated.
     */
    @ViewInject(R.id.crm_fragment_rl2)
    private RelativeLayout newCustomerLayout;

    /**
     * Read again from preferences on every resume, so a level changed elsewhere shows up the next
     * time the fragment comes back.
     */
    private int userLevel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crm_new, container, false);
        // Must get the freshly inflated view; it binds the @ViewInject field and registers onClick
        // for every id listed in the @OnClick annotation.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visible period is
        // tracked once.
        MobclickAgent.onPageStart("CRMFragment");
        checkPermission();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CRMFragment");
    }

    // 用户等级为3时提示无权限
    private void checkPermission() {
        // The default of 0 means a missing "level" entry never triggers the toast. onClick does
        // not read userLevel, so level 3 only gets the warning.
        userLevel = (int) PrefsUtils.getValue(context, "level", 0);
        if (userLevel == 3) {
            Toast.makeText(context, R.string.no_permission, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An id listed here with no matching case below gets no action. rl3/rl4 open the same business
     * screen with business_type 0 and 1, and rl5/rl6 open the product list with pType 0 and 1.
     */
    @OnClick({R.id.crm_fragment_rl5, R.id.crm_fragment_rl1, R.id.crm_fragment_rl2,
            R.id.crm_fragment_rl3, R.id.crm_fragment_rl4, R.id.crm_fragment_rl6,
            R.id.crm_fragment_rl9, R.id.crm_fragment_rl_new, R.id.crm_fragment_rl7})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crm_fragment_rl1:
                //订单
                Intent in1 = new Intent(getActivity(), OrderListActivity.class);
                getActivity().startActivity(in1);
                break;
            case R.id.crm_fragment_rl2:
                //新客户
                Intent in2 = new Intent(getActivity(), NewCustomerActivity.class);
                getActivity().startActivity(in2);
                break;
            case R.id.crm_fragment_rl3:
                Intent in3 = new Intent(getActivity(), BusinessActivity.class);
                in3.putExtra("business_type", 0);
                getActivity().startActivity(in3);
                break;
            case R.id.crm_fragment_rl4:
                Intent in4 = new Intent(getActivity(), BusinessActivity.class);
                in4.putExtra("business_type", 1);
                getActivity().startActivity(in4);
                break;
            case R.id.crm_fragment_rl5:
                Intent in5 = new Intent(getActivity(), ActivityProductList.class);
                in5.putExtra("pType", 0);
                getActivity().startActivity(in5);
                break;
            case R.id.crm_fragment_rl6:
                Intent in6 = new Intent(getActivity(), ActivityProductList.class);
                in6.putExtra("pType", 1);
                getActivity().startActivity(in6);
                break;
            case R.id.crm_fragment_rl7:
                //联系人
                Intent in7 = new Intent(getActivity(), ContactsActivity.class);
                getActivity().startActivity(in7);
                break;
            case R.id.crm_fragment_rl9:
                Intent in9 = new Intent(getActivity(), PotentialListActivity.class);
                getActivity().startActivity(in9);
                break;
            case R.id.crm_fragment_rl_new:
                //员工管理
                Intent in = new Intent(getActivity(), EmployeeActivity.class);
                getActivity().startActivity(in);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped after detach so the fragment holds no Context reference; onAttach sets it again
        // before the next onResume.
        context = null;
    }
}
