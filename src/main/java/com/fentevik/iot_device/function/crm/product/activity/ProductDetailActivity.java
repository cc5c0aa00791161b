/*
 * Shows one product or accessory loaded from the server, with links to its web pages and to an
 * editor. loadData sets the title from the "type" extra and posts the "product_id" to the detail
 * endpoint. success() routes each response by its request code and fills the name, brand, model,
 * up to four point tags, prices and pictures from the ProductDetailBean kept in the bean field.
 * The picture-text and parameter pages are fetched on first tap and opened in MyWebActivity. Edit
 * hands bean.data to ActivityAddProduct, and a RESULT_OK return reloads the detail.
 */
package com.fentevik.iot_device.function.crm.product.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.product.adapter.ProductDetailViewPagerAdapter;
import com.fentevik.iot_device.function.crm.product.bean.CommonBean;
import com.fentevik.iot_device.function.crm.product.bean.ProductDetailBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.DensityUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.utils.StringRes;
import com.fentevik.iot_device.utils.image.ImageLoader;
import com.fentevik.iot_device.view.FlowLayout;
import com.fentevik.iot_device.view.FontTextTextView;
import com.common.util.pagerindicator.AutoLoopViewPager;
import com.common.util.pagerindicator.CirclePageIndicator;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener, HttpCallBackListener,
        EasyPermissions.PermissionCallbacks {
    /**
     * These codes go to HttpHelper.postRequest and come back to success(), which uses them to tell
     * which endpoint answered. EDIT_REQUEST_CODE is used differently, as the
     * startActivityForResult code for the editor.
     */
    public static final int STORE_DETAIL_WHAT = 1;
    public static final int GRAPHICDETAILS_WHAT = 2;
    public static final int PRODUCTPARAMETERS_WHAT = 3;
    public static final int EDIT_REQUEST_CODE = 4;
    @ViewInject(R.id.tv_right)
    TextView tv_right;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_deviceName)
    TextView tv_deviceName;
    @ViewInject(R.id.tv_deviceBrand)
    TextView tv_deviceBrand;
    @ViewInject(R.id.tv_deviceModel)
    TextView tv_deviceModel;
    @ViewInject(R.id.ll_point)
    FlowLayout ll_point;
    @ViewInject(R.id.tv_costPrice)
    TextView tv_costPrice;
    @ViewInject(R.id.tv_salePrice)
    TextView tv_salePrice;
    @ViewInject(R.id.tv_picTextDetail)
    TextView tv_picTextDetail;
    @ViewInject(R.id.tv_productParams)
    TextView tv_productParams;
    @ViewInject(R.id.iv_productDetailPic)
    ImageView iv_productDetailPic;
    @ViewInject(R.id.rl_viewPager)
    RelativeLayout rl_viewPager;
    @ViewInject(R.id.viewPager)
    AutoLoopViewPager mViewPager;
    @ViewInject(R.id.indicator)
    CirclePageIndicator mIndicator;
    /**
     * Set by success() once a page URL arrives; later taps then open the page without a new
     * request.
     */
    private String picTextUrl;
    private String productParamsUrl;
    private String product_id;
    private int type;//入口类型：0-产品，1-配件
    /**
     * The last parsed detail response. The edit button reads it, so editing is only possible after
     * a load that produced a non-null bean with data.
     */
    private ProductDetailBean bean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_productdetail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void loadData() {
        tv_right.setText(getString(R.string.edit));
        product_id = getIntent().getStringExtra("product_id");
        type = getIntent().getIntExtra("type", 0);
        // Any type other than 0 gets the fitting_detail title.
        if (type == 0) {
            tv_title.setText(getString(R.string.product_detail));
        } else {
            tv_title.setText(getString(R.string.fitting_detail));
        }

        getProductDetails();

    }

    @Override
    protected void initViewListener() {
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_picTextDetail.setOnClickListener(this);
        tv_productParams.setOnClickListener(this);
    }

    /**
     * Binds the indicator to the pager. success() calls this only after initAutoLoopViewPager has
     * set the adapter.
     */
    private void initCirclePageIndicator() {
        mIndicator.setViewPager(mViewPager);
        mIndicator.setPadding(5, 5, 10, 5);
    }

    /**
     * Backgrounds for the point tags, picked by tag position. Its four entries match the cap of
     * four tags in success(), so the index stays in range.
     */
    private int[] drawable_specials = new int[]{R.drawable.bg_coner_1,
            R.drawable.bg_coner_2, R.drawable.bg_coner_3, R.drawable.bg_coner_4};


    /**
     * Configures the looping pager with a 3000 ms interval and starts auto scrolling. The click
     * handler captures pics. Without the storage permission a tap only asks for it, and the user
     * must tap again once it is granted.
     */
    private void initAutoLoopViewPager(final List<ProductDetailBean.DataBean.PicBean> pics) {
        mViewPager.setBoundaryCaching(true);
        mViewPager.setCycle(true);
        mViewPager.setDirection(1);
        mViewPager.setBorderAnimation(true);
        mViewPager.setAutoScrollDurationFactor(10.0);
        mViewPager.setInterval(3000L);
        ProductDetailViewPagerAdapter adapter = new ProductDetailViewPagerAdapter(getApplicationContext(), pics,new ProductDetailViewPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (EasyPermissions.hasPermissions(ProductDetailActivity.this, perms)) {
                    // With one picture the preview gets that URL alone. With several, the whole
                    // URL list is passed so the preview opens at the tapped position and can page
                    // through the rest.
                    if (pics.size() == 1) {
                        startActivity(BGAPhotoPreviewActivity.newIntent(ProductDetailActivity.this, null, pics.get(position).url));
                    } else if (pics.size() > 1) {
                        ArrayList<String> listUrl = new ArrayList<>();
                        for (ProductDetailBean.DataBean.PicBean bean : pics) {
                            listUrl.add(bean.url);
                        }
                        startActivity(BGAPhotoPreviewActivity.newIntent(ProductDetailActivity.this, null, listUrl, position));
                    }
                } else {
                    // Do not have permissions, request them now
                    EasyPermissions.requestPermissions(ProductDetailActivity.this, ProductDetailActivity.this.getString(R.string.choose_pic_permission), REQUEST_CODE_PERMISSION_PHOTO_PREVIEW, perms);
                }
            }
        });
        mViewPager.setAdapter(adapter);
        mViewPager.startAutoScroll();
    }


    /**
     * Posts the product id to the detail endpoint; when product_id is empty the request goes out
     * with no parameters. The same call reloads the screen after a successful edit.
     */
    private void getProductDetails() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(product_id))
            params.put("id", product_id);
        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.storeDetail, params, STORE_DETAIL_WHAT, this);
    }

    @Override
    public void success(int requestWhat, String response) {
        LogUtils.i("product detail response:" + response);
        switch (requestWhat) {
            case STORE_DETAIL_WHAT:
                // The parsed object is kept in the field for the edit button. ll_layout is
                // revealed whenever parsing yields an object, even when code is not 0; in that
                // case the views keep whatever they held before.
                bean = JSON.parseObject(response, ProductDetailBean.class);
                if (bean != null) {
                    if (bean.code == 0) {
                        if (bean.data != null) {
                            if (!TextUtils.isEmpty(bean.data.name))
                                tv_deviceName.setText(bean.data.name);
                            if (!TextUtils.isEmpty(bean.data.brand)) {
                                tv_deviceBrand.setText(bean.data.brand);
                                tv_deviceBrand.setVisibility(View.VISIBLE);
                            } else {
                                tv_deviceBrand.setVisibility(View.GONE);
                            }

                            if (!TextUtils.isEmpty(bean.data.model)) {
                                tv_deviceModel.setText(bean.data.model);
                                tv_deviceModel.setVisibility(View.VISIBLE);
                            } else {
                                tv_deviceModel.setVisibility(View.GONE);
                            }

                            // Old tags are removed first because a reload after editing runs this
                            // block again. At most four tags are shown, and the loop stops at the
                            // first null entry. For example, six points show the first four, and a
                            // null third entry shows only two.
                            ll_point.removeAllViews();
                            if (bean.data.point != null && bean.data.point.size() != 0) {
                                int size = bean.data.point.size() > 4 ? 4 : bean.data.point.size();
                                for (int i = 0; i < size; i++) {
                                    if (bean.data.point.get(i) == null) break;
                                    FontTextTextView mPoint = (FontTextTextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_point, null);
                                    mPoint.setText(bean.data.point.get(i));
                                    mPoint.setBackgroundResource(drawable_specials[i]);

                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.rightMargin = DensityUtils.dp2px(getApplicationContext(), 5.0F);
                                    ll_point.addView(mPoint, params);
                                }
                            }


                            // Cost price appears only when it is non-empty and not exactly the
                            // string "0"; a value such as "0.00" passes and is shown. Sale price
                            // is never hidden and falls back to the price_unknown text instead.
                            if (!TextUtils.isEmpty(bean.data.costPrice) && !bean.data.costPrice.equals("0")) {
                                tv_costPrice.setText(getResources().getString(R.string.cost_price) + StringRes.getFormattedString(R.string.label_price, Double.valueOf(bean.data.costPrice)));
                                tv_costPrice.setVisibility(View.VISIBLE);
                            } else {
                                tv_costPrice.setVisibility(View.GONE);
                            }
                             if (!TextUtils.isEmpty(bean.data.salePrice) && !bean.data.salePrice.equals("0")) {
                                tv_salePrice.setText(StringRes.getFormattedString(R.string.label_price, Double.valueOf(bean.data.salePrice)));
                            } else {
                                tv_salePrice.setText(getResources().getString(R.string.price_unknown));
                            }


                            // Exactly one picture uses the single image view. More than one uses
                            // the looping pager with its indicator. None shows a placeholder
                            // colour in the image view.
                            if (bean.data.pic != null && bean.data.pic.size() != 0) {
                                if (bean.data.pic.size() == 1) {
                                    rl_viewPager.setVisibility(View.GONE);
                                    iv_productDetailPic.setVisibility(View.VISIBLE);
                                    ImageLoader.loadBgaDefault(getApplicationContext(), bean.data.pic.get(0).url, iv_productDetailPic);
                                    iv_productDetailPic.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                            // bean here is the field, read when the tap happens,
                                            // so after a reload the preview shows the first
                                            // picture of the latest load.
                                            if (EasyPermissions.hasPermissions(ProductDetailActivity.this, perms)) {
                                                startActivity(BGAPhotoPreviewActivity.newIntent(ProductDetailActivity.this, null, bean.data.pic.get(0).url));
                                            } else {
                                                // Do not have permissions, request them now
                                                EasyPermissions.requestPermissions(ProductDetailActivity.this, ProductDetailActivity.this.getString(R.string.choose_pic_permission), REQUEST_CODE_PERMISSION_PHOTO_PREVIEW, perms);
                                            }
                                        }
                                    });
                                } else {
                                    iv_productDetailPic.setVisibility(View.GONE);
                                    rl_viewPager.setVisibility(View.VISIBLE);
                                    initAutoLoopViewPager(bean.data.pic);
                                    initCirclePageIndicator();
                                }
                            } else {
                                // Clearing the listener stops a preview set up by an earlier
                                // one-picture load from opening a picture that is no longer
                                // present.
                                ImageLoader.loadBgaPlaceholder(getApplicationContext(), null, iv_productDetailPic, R.color.defalut_detail_pic_color);
                                iv_productDetailPic.setOnClickListener(null);
                                rl_viewPager.setVisibility(View.GONE);
                                iv_productDetailPic.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    findViewById(R.id.ll_layout).setVisibility(View.VISIBLE);
                }

                break;
            case GRAPHICDETAILS_WHAT:
                LogUtils.i("response:" + response);
                // This local CommonBean shadows the bean field for the rest of the switch block.
                // The PRODUCTPARAMETERS_WHAT case below therefore assigns to this local as well,
                // and the detail held in the field is left untouched.
                CommonBean bean = JSON.parseObject(response, CommonBean.class);
                if (bean != null && bean.code == 0) {
                    if (bean.data != null) {
                        if (!TextUtils.isEmpty(bean.data.url)) {
                            // The URL is cached before the page opens, so the next tap on
                            // tv_picTextDetail skips the request.
                            picTextUrl = bean.data.url;
                            Intent intent = new Intent(getApplicationContext(), MyWebActivity.class).putExtra("type", "text");
                            intent.putExtra("url", bean.data.url);
                            intent.putExtra("title", getString(R.string.pic_text_detail));
                            startActivity(intent);
                        }
                    }
                }

                break;
            case PRODUCTPARAMETERS_WHAT:
                LogUtils.i("response:" + response);
                bean = JSON.parseObject(response, CommonBean.class);
                if (bean != null && bean.code == 0) {
                    if (bean.data != null) {
                        if (!TextUtils.isEmpty(bean.data.url)) {
                            productParamsUrl = bean.data.url;
                            Intent intent = new Intent(getApplicationContext(), MyWebActivity.class).putExtra("type", "text");
                            intent.putExtra("url", bean.data.url);
                            intent.putExtra("title", getString(R.string.product_params));
                            startActivity(intent);
                        }
                    }
                }

                break;
        }
    }

    @Override
    public void error(int what) {
        // Both error paths reveal ll_layout so the screen does not stay hidden. An error code of
        // 404 clears the stored "mobile" value, opens LoginActivity and closes this screen.
        findViewById(R.id.ll_layout).setVisibility(View.VISIBLE);
        if (what == 404) {
            PrefsUtils.putValue(getApplicationContext(), "mobile", "");
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }
    }

    @Override
    public void failure() {
        findViewById(R.id.ll_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_picTextDetail:
                // A cached URL opens the page at once. Otherwise a request is sent only when
                // product_id is known, and success() opens the page when the URL arrives.
                if (!TextUtils.isEmpty(picTextUrl)) {
                    Intent intent = new Intent(getApplicationContext(), MyWebActivity.class).putExtra("type", "text");
                    intent.putExtra("url", picTextUrl);
                    intent.putExtra("title", getString(R.string.pic_text_detail));
                    startActivity(intent);
                } else {
                    if (!TextUtils.isEmpty(product_id)) {
                        Map<String, String> params = new HashMap<>();
                        if (!TextUtils.isEmpty(product_id))
                            params.put("id", product_id);
                        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.storeGraphicDetails, params, GRAPHICDETAILS_WHAT, this);
                    }
                }
                break;
            case R.id.tv_productParams:
                if (!TextUtils.isEmpty(productParamsUrl)) {
                    Intent intent = new Intent(getApplicationContext(), MyWebActivity.class).putExtra("type", "text");
                    intent.putExtra("url", productParamsUrl);
                    intent.putExtra("title", getString(R.string.product_params));
                    startActivity(intent);
                } else {
                    if (!TextUtils.isEmpty(product_id)) {
                        Map<String, String> params = new HashMap<>();
                        if (!TextUtils.isEmpty(product_id))
                            params.put("id", product_id);
                        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.storeProductParameters, params, PRODUCTPARAMETERS_WHAT, this);
                    }
                }
                break;
            case R.id.tv_right://编辑

                // Editing starts only once a detail has loaded. The editor receives the entry type
                // as "pType" and the loaded data as "dataBean".
                if (bean != null && bean.data != null) {
                    Intent intent = new Intent(getApplicationContext(), ActivityAddProduct.class);
                    intent.putExtra("pType", type);
                    intent.putExtra("dataBean", bean.data);
                    startActivityForResult(intent, EDIT_REQUEST_CODE);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case EDIT_REQUEST_CODE:
                // Only a RESULT_OK return reloads the detail, so leaving the editor any other way
                // keeps the screen as it was.
                if (resultCode == Activity.RESULT_OK) {
                    getProductDetails();
                }
                break;
        }
    }

    /**
     * Permission request code. It shares the value 1 with STORE_DETAIL_WHAT, but the two travel
     * separate paths: permission results and HTTP responses.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PREVIEW = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the system result into a call to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only the photo preview request shows the refusal toast; denials with any other request
        // code are ignored.
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PREVIEW) {
            Toast.makeText(this, R.string.refuse_picture_permission, Toast.LENGTH_SHORT).show();
        }
    }

}
