/*
 * Lets the user create or edit one product or part record, including its photos, and sends it to
 * the server. loadData picks the mode: with a "dataBean" extra the form is prefilled for editing,
 * and without one the first branch of the category tree is fetched as the default category. Each
 * text row opens an editor screen, and onActivityResult writes the returned text back into the
 * row. Saving reads the rows, posts the record, and uploads photos only if any were added or
 * removed. Photo state lives in three lists that the grid's delete callback and the preview result
 * keep in step: picBeanList (server pictures with url and key), mUploadPics (local paths to
 * upload) and mDeletePics (server keys to delete).
 */
package com.fentevik.iot_device.function.crm.product.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout2;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.function.crm.product.bean.CategoryListBean;
import com.fentevik.iot_device.function.crm.product.bean.ProductDetailBean;
import com.fentevik.iot_device.function.crm.product.bean.StoreSaveRespBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.httphelp.LoadingDialog;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DebugLog;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 功能：新增或编辑 商品或配件 界面
 */
public class ActivityAddProduct extends BaseActivity implements View.OnClickListener, BGASortableNinePhotoLayout2.Delegate, EasyPermissions.PermissionCallbacks {
    /**
     * Extra keys whose values match the literal "content" and "type" keys that onClick puts into
     * editor intents and that onActivityResult reads back.
     */
    public static final String CONTENT = "content";
    public static final String TYPE = "type";
    private static final String EXTRA_MOMENT = "EXTRA_MOMENT";
    /**
     * Result of the photo picker opened by choicePhotoWrapper; onActivityResult appends the chosen
     * paths to the grid and to mUploadPics.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 3;//选择相册

    /**
     * Photo grid whose data list holds the strings on display: server urls for existing pictures
     * and local paths for newly picked ones.
     */
    @ViewInject(R.id.snpl_moment_add_photos)
    private BGASortableNinePhotoLayout2 mPhotosSnpl;
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;//权限请求码
    /**
     * Result of the preview opened from a grid tap; onActivityResult handles this code whatever
     * the result code is.
     */
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 4;//相片预览

    /**
     * Request codes for screens started from onClick; every editor row shares
     * CONTENT_EDIT_REQUEST_CODE and is told apart by the returned "type" extra.
     */
    public  final static int CATEGORYID_REQUEST_CODE=1;//选择产品或配件类型
    public  final static int CONTENT_EDIT_REQUEST_CODE=2;//内容编辑
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_category)
    TextView tv_category;
    @ViewInject(R.id.tv_brand)
    TextView tv_brand;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_point)
    TextView tv_point;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_salePrice)
    TextView tv_salePrice;
    @ViewInject(R.id.tv_more)
    TextView tv_more;
    @ViewInject(R.id.tv_model)
    TextView tv_model;
    @ViewInject(R.id.tv_pn)
    TextView tv_pn;
    @ViewInject(R.id.iv_category)
    ImageView iv_category;
    @ViewInject(R.id.rl_pn)
    RelativeLayout rl_pn;
    @ViewInject(R.id.tv_right)
    TextView tv_save;
    @ViewInject(R.id.iv_productPic)
    ImageView iv_productPic;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.rl_choicePic)
    RelativeLayout rl_choicePic;
    /**
     * Copies of the form text taken by getParamsValues on each save; the save request is built
     * from these copies, not from the views.
     */
    private String brand_s;
    private String model_s;
    private String name_s;
    private String costPrice_s;
    private String salePrice_s;
    private String point_s;
    /**
     * Category id, which can come from three places: the edited record in setModifyViewData, the
     * default walk in returnCategoryListBean, or a pick from CategoryListActivity. It is the only
     * required field that is not typed in.
     */
    private String categoryID_s;
    private String remark_s;
    private String pn;
    /**
     * Set only by the default category walk, then shown in tv_category.
     */
    private String category_name;
    private String uid;
    private String token;
    /**
     * Field code sent to the editor: 0 brand, 1 model, 2 name, 3 power, 4 sale price, 5 cost
     * price, 6 remark, 7 pn. onActivityResult switches on the code the editor returns, not on this
     * field.
     */
    private  int type=0;//用于更换不同输入框内容的显示
    /**
     * Read from the "pType" intent extra. It sets the title, whether the PN row is shown, and
     * whether pn is sent on save.
     */
    private int pType=0;//用于辨别产品和配件的标记。0产品；1配件
    /**
     * Created the first time uploadPic runs and reused for later uploads; onDestroy dismisses it
     * and sets it to null.
     */
    private LoadingDialog progressDialogUtils;
    private CategoryListBean mCategoryListBean;
    /**
     * Non-null only in edit mode; it carries the record passed in by the caller.
     */
    private ProductDetailBean.DataBean mDataBean;
    /**
     * Caps both the grid and the picker, which is asked for only the free slots, e.g. 5 - 3 shown
     * = 2 more.
     */
    private int mMaxItemCount = 5;//设置图片最大数
    private boolean mTakePhoto = true;//允许拍照
    private boolean mEditable = true;//图片可编辑
    private boolean mPlus = false;//不显示加号
    private boolean mSortable = true;//可拖拽排序
    /**
     * In edit mode this becomes the edited record's own pic list. It maps a displayed url to the
     * server key needed to delete that picture.
     */
    List<ProductDetailBean.DataBean.PicBean>  picBeanList=new ArrayList<>();
    private ArrayList<String> mOriginPics = new ArrayList<>();
    /**
     * Local file paths picked on this screen that have not been uploaded yet; paths removed from
     * the grid or from the preview are taken out again.
     */
    private ArrayList<String> mUploadPics=new ArrayList<>();//选择图片的数组
    /**
     * Server picture keys to delete, sent as deleteKeyJson by uploadPic.
     */
    private ArrayList<String> mDeletePics=new ArrayList<>();//删除图片的数组
    /**
     * After a successful save it is replaced by the id in the response, so the photo upload
     * targets the saved record.
     */
    private String id;//非空就是编辑,空就是新增
    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_product;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        isEdit=true;
        tv_save.setText(getString(R.string.save));
        // Session values read from preferences, with an empty string as the default.
        uid = (String) PrefsUtils.getValue(this, "uid", "");
        token = (String) PrefsUtils.getValue(this, "token", "");
        // A missing extra gives 0, so the screen falls back to product mode; any value other than
        // 0 or 1 leaves the title and PN row as the layout sets them.
        pType = getIntent().getIntExtra("pType", 0);
        if(pType==0){
            tv_title.setText(getString(R.string.product));
            rl_pn.setVisibility(View.GONE);
        }else if(pType==1){
            tv_title.setText(getString(R.string.part_string));
            rl_pn.setVisibility(View.VISIBLE);
        }
        // Chooses the mode: with a record the form is prefilled and no category request is made;
        // without one the default category is fetched.
        mDataBean= (ProductDetailBean.DataBean) getIntent().getSerializableExtra("dataBean");
        if(mDataBean!=null){
            setModifyViewData();
        }else{
            getCategoryDatas();
        }
    }

    @Override
    protected void initViewListener() {
        iv_back.setOnClickListener(this);
        rl_choicePic.setOnClickListener(this);
        tv_brand.setOnClickListener(this);
        tv_model.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_point.setOnClickListener(this);
        tv_salePrice.setOnClickListener(this);
        tv_price.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        tv_brand.setOnClickListener(this);
        tv_category.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_pn.setOnClickListener(this);

        //初始化图片控件
        mPhotosSnpl.setMaxItemCount(mMaxItemCount);
        mPhotosSnpl.setEditable(mEditable);
        mPhotosSnpl.setPlusEnable(mPlus);
        mPhotosSnpl.setSortable(mSortable);
        mPhotosSnpl.setDelegate(this);
    }

    /**
     * Copies each non-empty field of mDataBean into its row, so empty fields keep the layout's
     * text. It also records id and categoryID_s, which saving needs.
     */
    private void setModifyViewData() {
            //判空赋值
        id = mDataBean.id;
        if (!TextUtils.isEmpty(mDataBean.brand)) {
            tv_brand.setText(mDataBean.brand);
        }
        if (!TextUtils.isEmpty(mDataBean.model)) {
            tv_model.setText(mDataBean.model);
        }
        if (!TextUtils.isEmpty(mDataBean.name)) {
            tv_name.setText(mDataBean.name);
        }
        if (!TextUtils.isEmpty(mDataBean.categoryId)) {
            categoryID_s = mDataBean.categoryId;
        }
        if (!TextUtils.isEmpty(mDataBean.categoryName)) {
            tv_category.setText(mDataBean.categoryName);
        }
        if(mDataBean.point!=null&&mDataBean.point.size()!=0){
            // Joins the power values with spaces and cuts the trailing space, e.g. ["100","200"]
            // becomes "100 200 " and then "100 200".
            String strPoint="";
            for(int i=0;i<mDataBean.point.size();i++){
                strPoint= strPoint+mDataBean.point.get(i)+" ";
            }
            if (!TextUtils.isEmpty(strPoint)) {
                tv_point.setText(strPoint.substring(0,strPoint.length()-1));
            }
        }
        if (!TextUtils.isEmpty(mDataBean.pn)) {
            tv_pn.setText(mDataBean.pn);
        }
        // A price of "0" is treated as unset, so the row stays blank rather than showing 0.
        if (!TextUtils.isEmpty(mDataBean.salePrice) && !mDataBean.salePrice.equals("0")) {
            tv_salePrice.setText(mDataBean.salePrice);
        }
        if (!TextUtils.isEmpty(mDataBean.costPrice) && !mDataBean.costPrice.equals("0")) {
            tv_price.setText(mDataBean.costPrice);
        }
        if (!TextUtils.isEmpty(mDataBean.remark)) {
            tv_more.setText(mDataBean.remark);
        }
        // picBeanList now points at the record's own list, so removals in
        // onClickDeleteNinePhotoItem also change mDataBean.pic.
        picBeanList = mDataBean.pic;
        if(picBeanList!=null&&picBeanList.size()!=0){

            ArrayList<String> urlStrList=new ArrayList<>();
            for(ProductDetailBean.DataBean.PicBean bean:picBeanList){
                urlStrList.add(bean.url);
            }
            // Existing pictures are shown by url but not added to mUploadPics, so a save does not
            // upload them again.
            mPhotosSnpl.setData(urlStrList);
        }
    }

    /**
     * 功能：新增产品保存
     */
    private void saveProduct() {

        // getParamsValues returns -1 after showing a toast for the first missing required field.
        // The save button, which onClick disabled, is turned back on so the user can retry.
        int flag = getParamsValues();
        if(flag==-1){
            tv_save.setEnabled(true);
            return;
        }else{
            if (!NetworkUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                tv_save.setEnabled(true);
            } else {

                Map<String, String> params = new HashMap<>();
                // id is set only in edit mode or after an earlier save, and only then is it sent.
                if (!TextUtils.isEmpty(id)) {
                    params.put("id", id);//编辑时的产品ID
                }

                params.put("name", name_s);//产品名字
                params.put("brand", brand_s);//品牌
                params.put("model", model_s);//型号
                params.put("pType", String.valueOf(pType));//产品或配件标志。0产品；1配件

                // The optional fields (power, prices, remark) are sent even when they are empty
                // strings.
                params.put("categoryID", categoryID_s);//品类
                params.put("point", point_s);//功率
                params.put("salePrice", salePrice_s);//销售价
                params.put("costPrice", costPrice_s);//成本价
                params.put("remark", remark_s);//备注

                // pn is captured for both types but sent only for parts, and only when it is not
                // empty.
                if (pType == 1&&!TextUtils.isEmpty(pn)) {
                    params.put("pn", pn);
                }
                // Request tag 1. On code 0 with no photo changes, the list is refreshed by
                // broadcast and the screen closes at once. Otherwise each picked path is
                // compressed into the cache folder and uploaded.
                HttpHelper.postRequestWithTag(this.getApplicationContext(), "ActivityAddProduct save product", ApiEndpoints.backupBaseUrl + ApiEndpoints.storeSave, params, 1, new HttpCallBackListener() {
                    @Override
                    public void success(int index, String result) {
                        StoreSaveRespBean respBean = JSON.parseObject(result, StoreSaveRespBean.class);
                        // A non-zero code only turns the button back on; no message is shown.
                        if (respBean.code == 0) {
                            if((mUploadPics==null||mUploadPics.size()==0)&&(mDeletePics==null||mDeletePics.size()==0)){
                                //刷新列表
                                sendBroadcast(new Intent(BroadcastActions.updateProductListAction));
                                setResult(RESULT_OK, null);
                                finish();
                                return;
                            }
                            // Takes the saved record's id so that uploadPic, which sends "id",
                            // attaches the photos to the record just created or updated.
                            id = respBean.data.id;
                            Map<String, File> fileMap = new HashMap<>();
                            // Each path becomes a compressed copy named cacheImgDir + index + the
                            // original extension, e.g. index 0 of "/x/a.jpg" gives cacheImgDir +
                            // "0.jpg", under the part name "file0". Empty entries are skipped, so
                            // the part names can have gaps.
                            for(int i=0;i<mUploadPics.size();i++){
                                if(!TextUtils.isEmpty(mUploadPics.get(i))){
                                    fileMap.put("file"+i,new File(AppUtils.compressImage(mUploadPics.get(i),MyApplication3.getInstance().cacheImgDir+i+mUploadPics.get(i).substring(mUploadPics.get(i).lastIndexOf("."),mUploadPics.get(i).length()),50)));

                                }
                            }
                            uploadPic(fileMap,mDeletePics);
                        } else {
                            tv_save.setEnabled(true);
                        }
                    }

                    @Override
                    public void error(int index) {
                        tv_save.setEnabled(true);
                    }

                    @Override
                    public void failure() {
                        tv_save.setEnabled(true);
                    }
                });
            }
        }
    }

    /**
     * Shows the loading dialog, then sends the record id, from=store, the keys to delete and the
     * compressed files in one multipart request. On code 0 it refreshes the list and closes; on
     * another code it shows the server's msg. The compressed copies are removed on error, on
     * failure and after any success whose body parses.
     */
    private  void uploadPic(Map<String, File> fileList,ArrayList<String> deleteKeyList){
       if (progressDialogUtils == null) {
            progressDialogUtils = new LoadingDialog(this);
        }
        progressDialogUtils.show();
        Map<String,String> params=new HashMap<>();
        params.put("id", id);//产品ID
        params.put("from", "store");//来源

        // An empty delete list is still sent, as "[]"; only null leaves the parameter out.
        if(deleteKeyList!=null) {
            params.put("deleteKeyJson", JSON.toJSONString(deleteKeyList));//要删除的图片key
        }
          DebugLog.logInfo("delete pic list:"+JSON.toJSONString(deleteKeyList));
        HttpHelper.uploadFiles(this.getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.fileUploadPic, params,fileList, 1,
                new HttpCallBackListener() {
                    @Override
                    public void success(int index, String result) {
                        if (progressDialogUtils != null) {
                            progressDialogUtils.dismiss();
                        }
                        CommonRespBean upLoadFileBean = JSON.parseObject(result, CommonRespBean.class);
                        if (upLoadFileBean != null) {
                            if (upLoadFileBean.code == 0) {
                                //刷新列表
                                sendBroadcast(new Intent(BroadcastActions.updateProductListAction));
                                setResult(RESULT_OK, null);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), upLoadFileBean.msg, Toast.LENGTH_SHORT).show();
                            }
                            // Removes the compressed copies made in saveProduct, whether or not
                            // the server accepted them.
                            AppUtils.deleteRecursive(new File(MyApplication3.getInstance().cacheImgDir));
                        }
                    }

                    @Override
                    public void error(int index) {
                        tv_save.setEnabled(true);
                        if (progressDialogUtils != null) {
                            progressDialogUtils.dismiss();
                        }
                        Toast.makeText(getApplication(), getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                        AppUtils.deleteRecursive(new File(MyApplication3.getInstance().cacheImgDir));
                    }

                    @Override
                    public void failure() {
                        tv_save.setEnabled(true);
                        if (progressDialogUtils != null) {
                            progressDialogUtils.dismiss();
                        }
                        Toast.makeText(getApplication(), getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                        AppUtils.deleteRecursive(new File(MyApplication3.getInstance().cacheImgDir));
                    }
                });
    }

    /**
     * 获取参数值
     *
     * @return
     */
    private int getParamsValues() {
        // Checks the required fields in a fixed order (brand, model, name, category) and stops at
        // the first empty one, so only one toast shows per attempt. The optional fields are
        // captured as they are. It returns 0 once everything is stored in the *_s fields.
        int flag = -1;
        brand_s = tv_brand.getText().toString();
        if (TextUtils.isEmpty(brand_s)) {
            Toast.makeText(this.getApplicationContext(), R.string.input_brand2, Toast.LENGTH_SHORT).show();
            return flag;
        }
        model_s = tv_model.getText().toString();
        if (TextUtils.isEmpty(model_s)) {
            Toast.makeText(this.getApplicationContext(), R.string.input_model2, Toast.LENGTH_SHORT).show();
            return flag;
        }
        name_s = tv_name.getText().toString();
        if (TextUtils.isEmpty(name_s)) {
            Toast.makeText(this.getApplicationContext(), R.string.pls_input_energy_name, Toast.LENGTH_SHORT).show();
            return flag;
        }
        if (TextUtils.isEmpty(categoryID_s)) {
            Toast.makeText(this.getApplicationContext(), R.string.pls_choose_type, Toast.LENGTH_SHORT).show();
            return flag;
        }
        point_s = tv_point.getText().toString();
        if (TextUtils.isEmpty(point_s)) {

        }
        salePrice_s = tv_salePrice.getText().toString();
        if (TextUtils.isEmpty(salePrice_s)) {

        }
        costPrice_s = tv_price.getText().toString();
        if (TextUtils.isEmpty(costPrice_s)) {

        }
        // pn is captured for products too; saveProduct decides whether to send it.
        pn = tv_pn.getText().toString();
        if (TextUtils.isEmpty(pn)) {

        }
        remark_s=tv_more.getText().toString();
        return flag=0;
    }


    /**
     * 功能：新增产品获取默认产品类型数据
     */
    private void getCategoryDatas() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<>();
            if (id != null) {
                params.put("id", id);
            }
            params.put("pType", String.valueOf(pType));
            HttpHelper.postRequestWithTag(this.getApplicationContext(), "ActivityAddProduct getCategoryDatas", ApiEndpoints.backupBaseUrl + ApiEndpoints.storeAdd, params, 2, new HttpCallBackListener() {
                @Override
                public void success(int index, String result) {
                    mCategoryListBean = JSON.parseObject(result, CategoryListBean.class);
                    if (mCategoryListBean != null) {
                        if (mCategoryListBean.data != null) {
                            if (mCategoryListBean.data.categoryTree != null && !mCategoryListBean.data.categoryTree.isEmpty()) {
                                // The walk starts at the first root's children, so a root is never
                                // chosen. If that root has no children, categoryID_s and the row
                                // stay unset.
                                returnCategoryListBean(mCategoryListBean.data.categoryTree.get(0).child);
                                if (!TextUtils.isEmpty(category_name))
                                    tv_category.setText(category_name);
                            }
                        }
                    }
                }
                @Override
                public void error(int code) {
                    if (code == 404) {
                        //清除手机号，重新登录
                        PrefsUtils.putValue(getApplicationContext(), "mobile", "");
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void failure() {

                }
            });
        }
    }

    /**
     * Descends through the first child at each level and overwrites the id and name each time, so
     * the deepest first descendant wins. For example, A→B→C ends with C. The loop bound i < 1
     * limits each level to index 0, and a null or empty list stops the recursion.
     */
    private void returnCategoryListBean(ArrayList<CategoryListBean.DataBean.CategoryTreeBean> list) {
        if (list != null) {
            for (int i = 0; i < 1 && i < list.size(); i++) {
                categoryID_s = list.get(i).id;
                category_name = list.get(i).name;
            }
            if (list != null && list.size() != 0) {
                returnCategoryListBean(list.get(0).child);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog that is still showing from an upload when the screen goes away,
        // and drops the reference.
        super.onDestroy();
        if (progressDialogUtils != null) {
            progressDialogUtils.dismiss();
            progressDialogUtils = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Text rows open an editor with their type code and current text, and the result comes
        // back through CONTENT_EDIT_REQUEST_CODE. Picking a category needs the network, save
        // disables the button before saving, and the photo row asks for permissions before
        // picking.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_brand://品牌
                type=0;
                Intent intent_brand=new Intent(this.getApplicationContext(),CommonContentEditActivity.class);
                intent_brand.putExtra("type",type);
                intent_brand.putExtra("content",tv_brand.getText().toString());
                startActivityForResult(intent_brand,CONTENT_EDIT_REQUEST_CODE);
                break;
            case R.id.tv_model://型号
                type=1;
                Intent intent_model=new Intent(this.getApplicationContext(),CommonContentEditActivity.class);
                intent_model.putExtra("type",type);
                intent_model.putExtra("content",tv_model.getText().toString());
                startActivityForResult(intent_model,CONTENT_EDIT_REQUEST_CODE);
                break;
            case R.id.tv_name://名字
                type=2;
                Intent intent_name=new Intent(this.getApplicationContext(),CommonContentEditActivity.class);
                intent_name.putExtra("type",type);
                intent_name.putExtra("content",tv_name.getText().toString());
                startActivityForResult(intent_name,CONTENT_EDIT_REQUEST_CODE);
                break;
            case R.id.tv_point://功率
                type=3;
                Intent intent_point=new Intent(this.getApplicationContext(),CommonContentEditActivity.class);
                intent_point.putExtra("type",type);
                intent_point.putExtra("content",tv_point.getText().toString());
                startActivityForResult(intent_point,CONTENT_EDIT_REQUEST_CODE);
                break;
            case R.id.tv_salePrice://销售价
                type=4;
                Intent intent_salePrice=new Intent(this.getApplicationContext(),CommonContentEditActivity.class);
                intent_salePrice.putExtra("type",type);
                intent_salePrice.putExtra("content",tv_salePrice.getText().toString());
                startActivityForResult(intent_salePrice,CONTENT_EDIT_REQUEST_CODE);
                break;
            case R.id.tv_price://成本价
                type=5;
                Intent intent_price=new Intent(this.getApplicationContext(),CommonContentEditActivity.class);
                intent_price.putExtra("type",type);
                intent_price.putExtra("content",tv_price.getText().toString());
                startActivityForResult(intent_price,CONTENT_EDIT_REQUEST_CODE);
                break;
            case R.id.tv_more://备注
                type=6;
                // The remark uses its own editor but the shared request code, so its result must
                // return type 6 to reach tv_more.
                Intent intent_more=new Intent(this.getApplicationContext(),RemarkEditActivity.class);
                intent_more.putExtra("type",type);
                intent_more.putExtra("content",tv_more.getText().toString());
                startActivityForResult(intent_more,CONTENT_EDIT_REQUEST_CODE);
                break;
            case R.id.tv_category://品类
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this.getApplicationContext(), CategoryListActivity.class);
                    intent.putExtra("pType", pType);
                    startActivityForResult(intent, CATEGORYID_REQUEST_CODE);
                }
                break;

            case R.id.tv_pn://pn
                type=7;
                Intent intent_pn=new Intent(this.getApplicationContext(),CommonContentEditActivity.class);
                intent_pn.putExtra("type",type);
                intent_pn.putExtra("content",tv_pn.getText().toString());
                startActivityForResult(intent_pn,CONTENT_EDIT_REQUEST_CODE);
                break;
            case R.id.tv_right:
                // Disabled first so that a second tap cannot start another save while the request
                // is running; saveProduct and its callbacks turn it back on when they fail.
                tv_save.setEnabled(false);
                saveProduct();
                break;
            case R.id.rl_choicePic:
                choicePhotoWrapper();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked category counts only if it has a name. Both its id (for saving) and its name
        // (for display) are taken.
        if (requestCode == CATEGORYID_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                CategoryListBean.DataBean.CategoryTreeBean categoryTreeBean = (CategoryListBean.DataBean.CategoryTreeBean) data.getSerializableExtra("CategoryTreeBean");
                if (categoryTreeBean != null && categoryTreeBean.name != null) {
                    categoryID_s = categoryTreeBean.id;
                    tv_category.setText(categoryTreeBean.name);
                }
            }
        }else if(requestCode ==CONTENT_EDIT_REQUEST_CODE&&resultCode==Activity.RESULT_OK){
            if (data != null) {
                String contentStr=data.getStringExtra("content");
                // A result without "type" defaults to 0 and fills the brand row; unknown codes are
                // ignored.
                int type=data.getIntExtra("type",0);
                switch(type){
                    case 0://品牌
                        tv_brand.setText(contentStr);
                        break;
                    case 1: //型号
                        tv_model.setText(contentStr);
                        break;
                    case 2://商品名字
                        tv_name.setText(contentStr);
                        break;
                    case 3://功率
                        tv_point.setText(contentStr);
                        break;
                    case 4://销售价
                        tv_salePrice.setText(contentStr);
                        break;
                    case 5://成本价
                        tv_price.setText(contentStr);
                        break;
                    case 6://备注
                        tv_more.setText(contentStr);
                        break;
                    case 7://pn
                        tv_pn.setText(contentStr);
                        break;
                }
            }
        }
        //选择图片返回
        else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            // The same selection is added to the grid for display and to mUploadPics so that the
            // next save uploads it.
            mPhotosSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));//追加显示，并记录为待上传
            mUploadPics.addAll(BGAPhotoPickerActivity.getSelectedImages(data));
            //相片预览返回
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
            if (BGAPhotoPickerPreviewActivity.getDeletedImages(data) != null) {
                mUploadPics.removeAll(BGAPhotoPickerPreviewActivity.getDeletedImages(data));
            }
            // Each deleted url is matched exactly against the existing server pictures, and the
            // key of the match goes into mDeletePics. Deleted local paths match nothing here, so
            // they are only dropped from mUploadPics.
            if((picBeanList!=null&&picBeanList.size()!=0)&&(BGAPhotoPickerPreviewActivity.getDeletedImages(data)!=null&&BGAPhotoPickerPreviewActivity.getDeletedImages(data).size()!=0)){
                for(int j=0;j<BGAPhotoPickerPreviewActivity.getDeletedImages(data).size();j++){
                    for(int q=0;q<picBeanList.size();q++)
                    if((BGAPhotoPickerPreviewActivity.getDeletedImages(data).get(j)).equals(picBeanList.get(q).url)){
                        mDeletePics.add(picBeanList.get(q).key);
                        // Leaves only the inner loop, so each deleted url records at most one key.
                        break;
                    }
                }
            }
        }
    }


    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout2 sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout2 sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        if(picBeanList!=null&&picBeanList.size()!=0){
            int posAtNinePic = -1;

            for(int z=0;z<picBeanList.size();z++){
                if(picBeanList.get(z).url.contains(mPhotosSnpl.getData().get(position))){
                    posAtNinePic = z;

                }
            }
            if(posAtNinePic != -1) {
                //在已有的图片曾经选中过这张图片
                mDeletePics.add(picBeanList.get(posAtNinePic).key);
                picBeanList.remove(posAtNinePic);

            }
        }
        // A newly picked path is only dropped from the upload list; it has no server key to
        // delete.
        if(mUploadPics.contains(mPhotosSnpl.getData().get(position))){//新添加的图片
            mUploadPics.remove(mPhotosSnpl.getData().get(position));
        }
        mPhotosSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout2 sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens the preview with the current list as both all and selected images, starting at the
        // tapped item; the result is handled by REQUEST_CODE_PHOTO_PREVIEW.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mPhotosSnpl.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    /**
     * 选择图片，需要存储和相机权限
     *
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    private void choicePhotoWrapper() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if(EasyPermissions.hasPermissions(this, perms)) {
            File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");

            startActivityForResult(BGAPhotoPickerActivity.newIntent(this, mTakePhoto ? takePhotoDir : null, mPhotosSnpl.getMaxItemCount() - mPhotosSnpl.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.choose_pic_permission), REQUEST_CODE_PERMISSION_PHOTO_PICKER, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and reruns the annotated choicePhotoWrapper.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // A refusal only shows a toast, and the picker is not opened.
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PICKER) {
            Toast.makeText(ActivityAddProduct.this, R.string.refuse_picture_permission, Toast.LENGTH_SHORT).show();
        }
    }

}
