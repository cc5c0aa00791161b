package com.fentevik.iot_device.organisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.DepartmentActivity;
import com.fentevik.iot_device.activity.EmployeeActivity;
import com.fentevik.iot_device.activity.EmployeeDetailActivity;
import com.fentevik.iot_device.activity.ModEmployeeActivity;
import com.fentevik.iot_device.activity.ReInviteActivity;
import com.fentevik.iot_device.activity.SingleInputActivity;
import com.fentevik.iot_device.utils.DeviceInfoUtils;

import org.junit.Test;

public class OrganisationJobsTest extends AppTestBase {

    private static void input(SingleInputActivity screen, String text) {
        type(screen, R.id.single_et, text);
        click(screen, R.id.single_save);
    }

    /** Job 58: employees by department: detail, add one into a picked department, delete, re-invite. */
    @Test
    public void employeesAreShownAddedDeletedAndReInvited() {
        login();
        EmployeeActivity list = start(EmployeeActivity.class);
        assertEquals("员工(4)", text(list, R.id.actionbar_title));
        RecyclerView staff = list.findViewById(R.id.employee_lv);
        staff.getChildAt(0).performClick();
        assertEquals("王强", text(start(EmployeeDetailActivity.class, nextStarted(list)), R.id.employee_detail_name));

        openForResult(list, R.id.actionbar_add_device1, ModEmployeeActivity.class, mod -> {
            click(mod, R.id.actionbar_save2);
            assertEquals(app.getString(R.string.input_name), toast());
            openForResult(mod, R.id.employee_detail_mod_name, SingleInputActivity.class, s -> input(s, "孙伟"));
            openForResult(mod, R.id.employee_detail_mod_rl5, SingleInputActivity.class, s -> input(s, "13800000005"));
            openForResult(mod, R.id.employee_detail_mod_rl2, DepartmentActivity.class, d -> pick(d, R.id.department_lv, 1));
            assertEquals("销售部", text(mod, R.id.employee_detail_mod_department));
            click(mod, R.id.actionbar_save2);
        });
        assertEquals("员工(5)", text(list, R.id.actionbar_title));
        assertEquals("孙伟", ((TextView) staff.getChildAt(0).findViewById(R.id.content)).getText().toString());
        staff.getChildAt(0).performLongClick();
        clickText(R.string.sure);
        assertEquals("员工(4)", text(list, R.id.actionbar_title));

        staff.getChildAt(1).findViewById(R.id.employee_tips_ll).performClick();
        clickText(R.string.reinvite);
        ReInviteActivity invite = start(ReInviteActivity.class, nextStarted(list));
        Uri page = Uri.parse(shadowOf((WebView) invite.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("13", page.getQueryParameter("id"));
        assertEquals(DeviceInfoUtils.getVersionName(app), page.getQueryParameter("version"));
    }
}
