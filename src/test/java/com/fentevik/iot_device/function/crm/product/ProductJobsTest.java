/*
 * Drives the product screens end to end after login: the parts list with its search and long-press
 * delete, the product detail and its web pages, adding and editing a part with photos, choosing
 * parts for a service order, and the fittings list. Each test starts screens from intents that
 * carry the extras those screens read, and acts through the base class's helpers. It then checks
 * titles, row counts, toasts, whether a screen is finishing, and the intents each screen starts.
 * The tests that open the parts list or picker expect two parts at the start, shown as 配件(2).
 */
package com.fentevik.iot_device.function.crm.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.activity.fitting.ActivityFittingList;
import com.fentevik.iot_device.function.crm.order.activity.AddOrderForServiceActivity;
import com.fentevik.iot_device.function.crm.product.activity.ActivityAddProduct;
import com.fentevik.iot_device.function.crm.product.activity.ActivityProductList;
import com.fentevik.iot_device.function.crm.product.activity.CategoryListActivity;
import com.fentevik.iot_device.function.crm.product.activity.CommonContentEditActivity;
import com.fentevik.iot_device.function.crm.product.activity.ProductDetailActivity;
import com.fentevik.iot_device.function.crm.product.activity.ProductSelectListActivity;
import com.fentevik.iot_device.function.crm.product.activity.SearchResultActivity;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;

import org.junit.Test;

public class ProductJobsTest extends AppTestBase {

    @Test
    public void productListSearchAndDelete() throws Exception {
        login();
        // With pType 1 the list is titled 配件 and counts the two parts of the data.
        Intent parts = new Intent(app, ActivityProductList.class).putExtra("pType", 1);
        ActivityProductList list = start(ActivityProductList.class, parts);
        assertEquals("配件(2)", text(list, R.id.tv_title));

        click(list, R.id.ll_search);
        SearchResultActivity search = open(list, SearchResultActivity.class);
        type(search, R.id.search_et, "空气");
        click(search, R.id.search_tv);
        assertEquals(1, rows(search, R.id.listView_search));

        // The delete happens on the list while the search screen stays open. Confirming drops the
        // title count from 2 to 1, and searching again in the old search screen must then show its
        // no-data view, so the search asks the server anew rather than reusing its first rows.
        hold(list(list, R.id.air_listview), "空气滤芯");
        tap(dialog(), app.getString(R.string.sure));
        assertEquals("配件(1)", text(list, R.id.tv_title));
        click(search, R.id.search_tv);
        assertEquals(View.VISIBLE, search.findViewById(R.id.list_nodata_rl).getVisibility());

        // A delete made straight through the server must vanish on pull-down, which checks that
        // the refresh reloads rather than keeping the rows it showed.
        post("store/delete", "id=803");
        pullDown(list.findViewById(R.id.air_listview));
        assertEquals(0, rows(list, R.id.air_listview));
    }

    @Test
    public void productDetailShowsServerDataAndOpensItsPages() {
        login();
        Intent open = new Intent(app, ProductDetailActivity.class).putExtra("product_id", "801").putExtra("type", 0);
        ProductDetailActivity detail = start(ProductDetailActivity.class, open);
        assertEquals("螺杆空压机GA37", text(detail, R.id.tv_deviceName));
        assertEquals("¥180000.00", text(detail, R.id.tv_salePrice));

        click(detail, R.id.tv_picTextDetail);
        // Each section opens MyWebActivity with a url ending in its library id: 932 for the
        // picture-text detail and 933 for the parameters.
        Intent page = nextStarted(detail);
        assertEquals(MyWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/library/info?id=932"));
        click(detail, R.id.tv_productParams);
        assertTrue(nextStarted(detail).getStringExtra("url").endsWith("/library/info?id=933"));
    }

    @Test
    public void addAPartFromTheListThenEditItFromItsDetail() throws Exception {
        // The phone photo is set up first so the picker used later in the test has an image to
        // return.
        photoOnPhone();
        login();
        ActivityProductList list = start(ActivityProductList.class,
                new Intent(app, ActivityProductList.class).putExtra("pType", 1));
        click(list, R.id.iv_right);
        ActivityAddProduct add = open(list, ActivityAddProduct.class);
        assertEquals("滤芯", text(add, R.id.tv_category));
        click(add, R.id.tv_right);
        // An empty form is refused with the brand prompt, so brand is checked before the other
        // fields.
        assertEquals(app.getString(R.string.input_brand2), toast());

        edit(add, R.id.tv_brand, CommonContentEditActivity.class, "英格索兰");
        edit(add, R.id.tv_model, CommonContentEditActivity.class, "R37i");
        edit(add, R.id.tv_name, CommonContentEditActivity.class, "油气分离器");
        edit(add, R.id.tv_pn, CommonContentEditActivity.class, "OS37");
        edit(add, R.id.tv_point, CommonContentEditActivity.class, "原厂,高效");
        click(add, R.id.tv_category);
        // The category is chosen through two nested CategoryListActivity screens, the top level
        // and then the children of 配件, each answered inside the one before; the form keeps only
        // the leaf 润滑油.
        answer(add, CategoryListActivity.class, top -> {
            tap(list(top, R.id.listView), "配件");
            answer(top, CategoryListActivity.class, parts -> tap(list(parts, R.id.listView), "润滑油"));
        });
        assertEquals("润滑油", text(add, R.id.tv_category));
        click(add, R.id.tv_right);
        assertTrue(add.isFinishing());
        settle();
        // Three parts now: the two of the data plus the one just saved.
        assertEquals("配件(3)", text(list, R.id.tv_title));

        tap(list(list, R.id.air_listview), "油气分离器");
        ProductDetailActivity detail = open(list, ProductDetailActivity.class);
        assertEquals("油气分离器", text(detail, R.id.tv_deviceName));
        click(detail, R.id.tv_right);
        ActivityAddProduct form = open(detail, ActivityAddProduct.class);
        edit(form, R.id.tv_name, CommonContentEditActivity.class, "油分芯");
        click(form, R.id.rl_choicePic);
        pickPhoto(form);
        click(form, R.id.tv_right);
        waitUntil(form::isFinishing);
        // handBack delivers the finished form to the detail, which must show the new name without
        // being restarted.
        handBack(detail, form);
        assertEquals("油分芯", text(detail, R.id.tv_deviceName));
        // The points typed as "原厂,高效" appear as two child views.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ll_point)).getChildCount());
        click(detail, R.id.iv_productDetailPic);
        assertEquals(BGAPhotoPreviewActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

        click(detail, R.id.tv_right);
        form = open(detail, ActivityAddProduct.class);
        // The "×" removes the picked photo, so after saving, the detail picture must no longer
        // open a preview.
        tap(root(form), "×");
        click(form, R.id.tv_right);
        waitUntil(form::isFinishing);
        handBack(detail, form);
        click(detail, R.id.iv_productDetailPic);
        assertFalse(opened(detail, BGAPhotoPreviewActivity.class));
    }

    @Test
    public void aPictureUnchosenInThePreviewIsNotUploaded() throws Exception {
        photoOnPhone();
        login();
        ProductDetailActivity detail = start(ProductDetailActivity.class,
                new Intent(app, ProductDetailActivity.class).putExtra("product_id", "801").putExtra("type", 0));
        click(detail, R.id.tv_right);
        ActivityAddProduct form = open(detail, ActivityAddProduct.class);
        click(form, R.id.rl_choicePic);
        pickPhoto(form);
        ((ViewGroup) form.findViewById(R.id.snpl_moment_add_photos)).getChildAt(0).performClick();
        answer(form, BGAPhotoPickerPreviewActivity.class, preview -> {
            tap(root(preview), "选择");
            tap(root(preview), "完成");
        });
        click(form, R.id.tv_right);
        waitUntil(form::isFinishing);
        assertTrue(post("store/detail", "id=801").contains("\"pic\":[]"));
    }

    @Test
    public void pickPartsForAServiceOrderInTheListAndBySearch() {
        login();
        AddOrderForServiceActivity order = start(AddOrderForServiceActivity.class);
        click(order, R.id.tv_selectDevice);
        ProductSelectListActivity picker = open(order, ProductSelectListActivity.class);
        assertEquals("配件(2)", text(picker, R.id.tv_title));
        // One part is ticked in the list and the other through search, whose save closes both the
        // search screen and the picker.
        tap(list(picker, R.id.air_listview), "空气滤芯");

        click(picker, R.id.ll_search);
        answer(picker, SearchResultActivity.class, search -> {
            type(search, R.id.search_et, "油");
            click(search, R.id.search_tv);
            tap(list(search, R.id.listView_search), "油滤芯");
            click(search, R.id.actionbar_save);
        });
        assertTrue(picker.isFinishing());
        handBack(order, picker);
        // Both picks reach the order together, one from the list and one from search.
        assertEquals("共2件", text(order, R.id.tv_totalNum));
        assertEquals("¥600.00", text(order, R.id.tv_totalPrice));
    }

    @Test
    public void orphanFittingListLoadsWhenPulled() {
        login();
        ActivityFittingList fittings = start(ActivityFittingList.class);
        pullDown(fittings.findViewById(R.id.air_listview));
        assertEquals(2, rows(fittings, R.id.air_listview));
    }
}
