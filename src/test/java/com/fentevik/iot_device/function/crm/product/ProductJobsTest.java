package com.fentevik.iot_device.function.crm.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.activity.fitting.ActivityFittingList;
import com.fentevik.iot_device.function.crm.order.activity.AddOrderForServiceActivity;
import com.fentevik.iot_device.function.crm.product.activity.ActivityAddProduct;
import com.fentevik.iot_device.function.crm.product.activity.ActivityProductList;
import com.fentevik.iot_device.function.crm.product.activity.CategoryListActivity;
import com.fentevik.iot_device.function.crm.product.activity.ProductDetailActivity;
import com.fentevik.iot_device.function.crm.product.activity.ProductSelectListActivity;
import com.fentevik.iot_device.function.crm.product.activity.SearchResultActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class ProductJobsTest extends AppTestBase {

    /** Rows the list shows (the pull-to-refresh list adds a header and a footer). */
    private static int count(Activity activity, int id) {
        ListView list = list(activity, id);
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void productListSearchAndDelete() {
        login();
        Intent parts = new Intent(app, ActivityProductList.class).putExtra("pType", 1);
        ActivityProductList list = start(ActivityProductList.class, parts);
        assertEquals("配件(2)", text(list, R.id.tv_title));

        click(list, R.id.ll_search);
        SearchResultActivity search = (SearchResultActivity) open(nextStarted(list));
        type(search, R.id.search_et, "空气");
        click(search, R.id.search_tv);
        assertEquals(1, count(search, R.id.listView_search));

        ListView shown = list(list, R.id.air_listview);
        shown.getOnItemLongClickListener().onItemLongClick(shown, null, 1, 0);
        clickInDialog(app.getString(R.string.sure));
        assertEquals("配件(1)", text(list, R.id.tv_title));
        click(search, R.id.search_tv);
        assertEquals(View.VISIBLE, search.findViewById(R.id.list_nodata_rl).getVisibility());
    }

    @Test
    public void productDetailShowsServerDataAndOpensItsPages() {
        login();
        Intent open = new Intent(app, ProductDetailActivity.class).putExtra("product_id", "801").putExtra("type", 0);
        ProductDetailActivity detail = start(ProductDetailActivity.class, open);
        assertEquals("螺杆空压机GA37", text(detail, R.id.tv_deviceName));
        assertEquals("¥180000.00", text(detail, R.id.tv_salePrice));

        click(detail, R.id.tv_picTextDetail);
        Intent page = nextStarted(detail);
        assertEquals(MyWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/library/info?id=932"));
        click(detail, R.id.tv_productParams);
        assertTrue(nextStarted(detail).getStringExtra("url").endsWith("/library/info?id=933"));
    }

    /** Edits one field of a form through the editor screen the field opens. */
    private void edit(Activity form, int field, String value) {
        click(form, field);
        Intent request = nextStarted(form);
        Activity editor = open(request);
        type(editor, R.id.et_content, value);
        click(editor, R.id.tv_right);
        handBack(form, request, editor);
    }

    @Test
    public void addAPartFromTheListThenEditItFromItsDetail() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "part.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        login();
        ActivityProductList list = start(ActivityProductList.class,
                new Intent(app, ActivityProductList.class).putExtra("pType", 1));
        click(list, R.id.iv_right);
        ActivityAddProduct add = (ActivityAddProduct) open(nextStarted(list));
        click(add, R.id.tv_right);
        assertEquals(app.getString(R.string.input_brand2), toast());

        edit(add, R.id.tv_brand, "英格索兰");
        edit(add, R.id.tv_model, "R37i");
        edit(add, R.id.tv_name, "油气分离器");
        edit(add, R.id.tv_pn, "OS37");
        click(add, R.id.tv_category);
        Intent pick = nextStarted(add);
        CategoryListActivity top = (CategoryListActivity) open(pick);
        ListView level = (ListView) top.findViewById(R.id.listView);
        level.performItemClick(null, 1, 0);
        Intent down = nextStarted(top);
        CategoryListActivity parts = (CategoryListActivity) open(down);
        ((ListView) parts.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        handBack(top, down, parts);
        handBack(add, pick, top);
        assertEquals("润滑油", text(add, R.id.tv_category));
        click(add, R.id.tv_right);
        assertTrue(add.isFinishing());
        settle();
        assertEquals("配件(3)", text(list, R.id.tv_title));

        ListView shown = list(list, R.id.air_listview);
        shown.performItemClick(null, 1, 0);
        ProductDetailActivity detail = (ProductDetailActivity) open(nextStarted(list));
        assertEquals("油气分离器", text(detail, R.id.tv_deviceName));
        click(detail, R.id.tv_right);
        Intent change = nextStarted(detail);
        ActivityAddProduct form = (ActivityAddProduct) open(change);
        edit(form, R.id.tv_name, "油分芯");
        click(form, R.id.rl_choicePic);
        Intent choose = nextStarted(form);
        Activity picker = open(choose);
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((GridView) root.getChildAt(1)).performItemClick(null, 0, 0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        handBack(form, choose, picker);
        click(form, R.id.tv_right);
        waitUntil(form::isFinishing);
        handBack(detail, change, form);
        assertEquals("油分芯", text(detail, R.id.tv_deviceName));
        click(detail, R.id.iv_productDetailPic);
        assertEquals(BGAPhotoPreviewActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
    }

    @Test
    public void pickPartsForAServiceOrderInTheListAndBySearch() {
        login();
        AddOrderForServiceActivity order = start(AddOrderForServiceActivity.class);
        click(order, R.id.tv_selectDevice);
        Intent pick = nextStarted(order);
        ProductSelectListActivity picker = (ProductSelectListActivity) open(pick);
        assertEquals("配件(2)", text(picker, R.id.tv_title));
        list(picker, R.id.air_listview).performItemClick(null, 1, 0);

        click(picker, R.id.ll_search);
        Intent find = nextStarted(picker);
        SearchResultActivity search = (SearchResultActivity) open(find);
        type(search, R.id.search_et, "油");
        click(search, R.id.search_tv);
        list(search, R.id.listView_search).performItemClick(null, 1, 0);
        click(search, R.id.actionbar_save);
        handBack(picker, find, search);
        assertTrue(picker.isFinishing());
        handBack(order, pick, picker);
        assertEquals("共2件", text(order, R.id.tv_totalNum));
        assertEquals("¥600.00", text(order, R.id.tv_totalPrice));
    }

    /** A finger pulling the list down from its top and letting go. */
    private static void pullDown(View list) {
        float[] ys = {10, 30, 40, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0));
        }
        settle();
    }

    @Test
    public void orphanFittingListLoadsWhenPulled() {
        login();
        ActivityFittingList fittings = start(ActivityFittingList.class);
        pullDown(fittings.findViewById(R.id.air_listview));
        assertEquals(2, count(fittings, R.id.air_listview));
    }
}
