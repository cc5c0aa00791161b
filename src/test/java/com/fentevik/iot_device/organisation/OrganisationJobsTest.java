/*
 * Exercises the organisation screens after login: employees with their detail, dialer, add, delete
 * and re-invite; departments; company name and logo; sub-manager permissions; and service cars.
 * Each test reads counts from titles, adapters or list rows and drives the editor screens through
 * answer or open. It then often starts the list screen again to check what the server kept. The
 * helpers department and car read a row's value from the adapter item, and name reads it from the
 * laid-out row view.
 */
package com.fentevik.iot_device.organisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.DepartmentActivity;
import com.fentevik.iot_device.activity.EmployeeActivity;
import com.fentevik.iot_device.activity.EmployeeDetailActivity;
import com.fentevik.iot_device.activity.ModDepartmentActivity;
import com.fentevik.iot_device.activity.ModEmployeeActivity;
import com.fentevik.iot_device.activity.ReInviteActivity;
import com.fentevik.iot_device.activity.SingleInputActivity;
import com.fentevik.iot_device.activity.mine.CompanyInfoActivity;
import com.fentevik.iot_device.activity.mine.CarManagerActivity;
import com.fentevik.iot_device.activity.mine.CompanyInfoContentEditActivity;
import com.fentevik.iot_device.activity.mine.NewSubManagerSelectActivity;
import com.fentevik.iot_device.activity.mine.PermissionManageActivity;
import com.fentevik.iot_device.bean.DepartmentListBean;
import com.fentevik.iot_device.bean.mine.ServiceCarBean;
import com.fentevik.iot_device.utils.DeviceInfoUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;

public class OrganisationJobsTest extends AppTestBase {

    /** Job 58: employees by department: detail, add one into a picked department, delete, re-invite. */
    @Test
    public void employeesAreShownAddedDeletedAndReInvited() {
        login();
        EmployeeActivity list = start(EmployeeActivity.class);
        // The data holds four employees, with 王强 first.
        assertEquals("员工(4)", text(list, R.id.actionbar_title));
        RecyclerView staff = list.findViewById(R.id.employee_lv);
        staff.getChildAt(0).performClick();
        EmployeeDetailActivity detail = open(list, EmployeeDetailActivity.class);
        assertEquals("王强", text(detail, R.id.employee_detail_name));
        // the dialer opens for the confirmed number, with no call permission granted
        click(detail, R.id.employee_detail_mobile_iv);
        tap(dialog(), app.getString(R.string.sure));
        // The started intent's data must be tel: followed by the number shown on the detail.
        assertEquals("tel:" + text(detail, R.id.employee_detail_mobile), nextStarted(detail).getDataString());

        // Adding happens on the list screen, not the detail opened above. An empty save asks for
        // the name, and the department comes from DepartmentActivity.
        click(list, R.id.actionbar_add_device1);
        answer(list, ModEmployeeActivity.class, mod -> {
            click(mod, R.id.actionbar_save2);
            assertEquals(app.getString(R.string.input_name), toast());
            input(mod, R.id.employee_detail_mod_name, "孙伟");
            input(mod, R.id.employee_detail_mod_rl5, "13800000005");
            choose(mod, R.id.employee_detail_mod_rl2, DepartmentActivity.class, "销售部");
            assertEquals("销售部", text(mod, R.id.employee_detail_mod_department));
            click(mod, R.id.actionbar_save2);
        });
        assertEquals("员工(5)", text(list, R.id.actionbar_title));
        // The new employee is listed first and the count goes to 5, then back to 4 once 孙伟 is
        // deleted.
        assertEquals("孙伟", name(staff, 0));
        hold(staff, "孙伟");
        tap(dialog(), app.getString(R.string.sure));
        assertEquals("员工(4)", text(list, R.id.actionbar_title));

        // The second row's tips area opens a dialog whose reinvite button starts ReInviteActivity.
        // Its web page's query carries id 13 and the app's version name.
        staff.getChildAt(1).findViewById(R.id.employee_tips_ll).performClick();
        tap(dialog(), app.getString(R.string.reinvite));
        ReInviteActivity invite = open(list, ReInviteActivity.class);
        Uri page = Uri.parse(shadowOf((WebView) invite.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("13", page.getQueryParameter("id"));
        assertEquals(DeviceInfoUtils.getVersionName(app), page.getQueryParameter("version"));
    }

    private static String department(DepartmentActivity screen, int row) {
        // Reads the name from the adapter item at the given position, so the row does not need to
        // be laid out.
        return ((DepartmentListBean.DepartmentData.DepartmentList) list(screen, R.id.department_lv).getItemAtPosition(row)).name;
    }

    /** Job 59: departments: add one, rename one, delete one; leaving the editor asks first. */
    @Test
    public void departmentsAreAddedRenamedAndDeleted() {
        login();
        DepartmentActivity departs = start(DepartmentActivity.class);
        assertEquals(3, rows(departs, R.id.department_lv));
        click(departs, R.id.actionbar_add_device1);
        ModDepartmentActivity add = open(departs, ModDepartmentActivity.class);
        click(add, R.id.actionbar_save2);
        // An empty name is refused before saving.
        assertEquals(app.getString(R.string.input_department_name), toast());
        type(add, R.id.mod_single_et, "财务部");
        click(add, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.save_success), toast());
        assertTrue(add.isFinishing());

        // The list is started again to read what the server kept; the new 财务部 comes first.
        departs = start(DepartmentActivity.class);
        assertEquals("财务部", department(departs, 0));
        tap(list(departs, R.id.department_lv), "技术部");
        ModDepartmentActivity rename = open(departs, ModDepartmentActivity.class);
        type(rename, R.id.mod_single_et, "研发部");
        // Leaving with the back button after typing opens a dialog. Choosing cancel keeps the
        // editor open, so the following save still sends 研发部, which the next fresh list shows at
        // position 1.
        click(rename, R.id.actionbar_back);
        tap(dialog(), app.getString(R.string.cancle));
        click(rename, R.id.actionbar_save2);
        departs = start(DepartmentActivity.class);
        assertEquals("研发部", department(departs, 1));
        hold(list(departs, R.id.department_lv), "财务部");
        tap(dialog(), app.getString(R.string.sure));
        departs = start(DepartmentActivity.class);
        assertEquals(3, rows(departs, R.id.department_lv));
        // Deleting 财务部 brings the count back to 3 and moves 研发部 to the top.
        assertEquals("研发部", department(departs, 0));
    }

    /** Job 60 (orphan screen): company info; the name is edited and a logo picked from the phone is uploaded. */
    @Test
    public void companyNameIsEditedAndLogoUploaded() throws Exception {
        login();
        CompanyInfoActivity company = start(CompanyInfoActivity.class);
        assertEquals("华东压缩机服务有限公司", text(company, R.id.tv_companyName));
        assertEquals("李娜", text(company, R.id.tv_companySubManager));
        click(company, R.id.ll_companyName);
        answer(company, CompanyInfoContentEditActivity.class, edit -> {
            // Clearing the name and saving is refused with empty_tips; the second save returns the
            // new name to the company screen.
            type(edit, R.id.et_content, "");
            click(edit, R.id.tv_right);
            assertEquals(app.getString(R.string.empty_tips), toast());
            type(edit, R.id.et_content, "华东节能服务有限公司");
            click(edit, R.id.tv_right);
        });
        assertEquals("华东节能服务有限公司", text(company, R.id.tv_companyName));

        // Write-storage permission is granted and an 8 by 8 PNG is written to the cache directory,
        // so the logo picker has a real file. The intent that the dialog's tv_select starts is
        // then answered with that file's uri.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File logo = new File(app.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(company, R.id.rl_companyLogo);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select).performClick();
        Intent pick = nextStarted(company);
        shadowOf(company).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(logo)));
        settle();
        // After settling, tapping the logo must open BGAPhotoPreviewActivity, showing the picked
        // logo was taken up.
        click(company, R.id.iv_companyLogo);
        assertEquals(BGAPhotoPreviewActivity.class.getName(), nextStarted(company).getComponent().getClassName());
    }

    private static String name(RecyclerView rows, int n) {
        // Reads the content text view of the n-th laid-out row, so row n must be on screen.
        return ((TextView) rows.getChildAt(n).findViewById(R.id.content)).getText().toString();
    }

    /** Job 61: a sales manager is added through the picker, within the role's limit. */
    @Test
    public void salesManagerIsAddedWithinTheLimit() {
        login();
        PermissionManageActivity manage = start(PermissionManageActivity.class);
        RecyclerView rows = manage.findViewById(R.id.permission_lv);
        // Two sub-managers to begin with.
        assertEquals(2, rows.getAdapter().getItemCount());
        click(manage, R.id.actionbar_add_device1);
        // The add dialog's permission_add_rl2 row opens the employee picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_add_rl2).performClick();
        NewSubManagerSelectActivity select = open(manage, NewSubManagerSelectActivity.class);
        RecyclerView staff = select.findViewById(R.id.employee_lv);
        assertEquals("赵敏", name(staff, 1));
        staff.getChildAt(1).performClick();
        staff.getChildAt(0).performClick();
        // 赵敏 is picked first, and the second pick is answered with sub_select_tv3 followed by 2.
        // After submitting, only one row is added, taking the count from 2 to 3 with 赵敏 last.
        assertEquals(app.getString(R.string.sub_select_tv3) + 2, toast());
        click(select, R.id.tv_submit);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        rows = start(PermissionManageActivity.class).findViewById(R.id.permission_lv);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("赵敏", name(rows, 2));
    }

    private static String car(CarManagerActivity screen, int row) {
        // Reads the plate from the adapter item at the given row.
        return ((ServiceCarBean.DataBean.ListBean) list(screen, R.id.car_manager_lv).getItemAtPosition(row)).no;
    }

    /** Job 62: service cars: add one (a plate is required), change a plate, delete one. */
    @Test
    public void serviceCarsAreAddedChangedAndDeleted() {
        login();
        CarManagerActivity cars = start(CarManagerActivity.class);
        assertEquals(2, rows(cars, R.id.car_manager_lv));
        click(cars, R.id.actionbar_add_device1);
        answer(cars, SingleInputActivity.class, s -> {
            // Saving with no plate is refused; the new car then tops the list of three.
            click(s, R.id.single_save);
            assertEquals(app.getString(R.string.input_car_number), toast());
            type(s, R.id.single_et, "浙A55555");
            click(s, R.id.single_save);
        });
        assertEquals(3, rows(cars, R.id.car_manager_lv));
        assertEquals("浙A55555", car(cars, 0));
        tap(list(cars, R.id.car_manager_lv), "沪A12345");
        answer(cars, SingleInputActivity.class, s -> {
            type(s, R.id.single_et, "沪A54321");
            click(s, R.id.single_save);
        });
        // Tapping a car opens the same input screen to change its plate, and the car keeps
        // position 1.
        assertEquals("沪A54321", car(cars, 1));
        hold(list(cars, R.id.car_manager_lv), "浙A55555");
        tap(dialog(), app.getString(R.string.sure));
        // A freshly started screen shows two cars, so the delete reached the server.
        assertEquals(2, rows(start(CarManagerActivity.class), R.id.car_manager_lv));
    }
}
