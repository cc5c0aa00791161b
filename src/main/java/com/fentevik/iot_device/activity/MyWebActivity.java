/*
 * Shows a web page or a server-built report in a WebView, can export the page as an A4 PDF, and
 * can share that file. The "type" extra picks the content. "0" loads a signed energy-saving report
 * from id and day, and "1" loads a signed mobile measurement report from id. "text" loads a given
 * URL with saving hidden, and any other type loads a given URL. Saving picks a folder from the
 * same type, asks for storage write permission if needed, then drives the WebView's print adapter
 * directly: layout first, then a write to an open file descriptor, with the result callbacks built
 * as runtime proxies. The share button is made visible only after a write succeeds, and sharing
 * uses the path that export set.
 */
package com.fentevik.iot_device.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dx.stock.ProxyBuilder;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.StatusBarUtil;
import com.fentevik.iot_device.utils.FileShareUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class MyWebActivity extends Activity{
    @ViewInject(R.id.iv_back)
    ImageView backButton;
    @ViewInject(R.id.tv_title)
    TextView titleText;
    @ViewInject(R.id.air_landspace_tips)
    private TextView tipsText;
    @ViewInject(R.id.air_landspace_chart)
    private WebView webView;
    @ViewInject(R.id.air_land_nodata_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.landspace_back)
    private ImageView landscapeBackButton;

    @ViewInject(R.id.save)
    private Button saveButton;
    @ViewInject(R.id.share)
    private Button shareButton;

    private String url;
    private String reportId = "";
    private String day = "";
    private String reportType = "";
    private String title;

    //打印相关
    private PrintDocumentAdapter printAdapter ;
    /**
     * Holds first the target folder from checkPermissionAndExport; writePdfFile then extends it to
     * the full PDF path that sharing later reads.
     */
    private String filePath;
    /**
     * Stays open from writePdfFile until closeFileDescriptor runs on the write result or on any
     * error.
     */
    private ParcelFileDescriptor fileDescriptor;
    /**
     * Set in writePdfFile before layout and read by writeToFile.
     */
    private PageRange[] pageRanges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_web);
        ViewUtils.inject(this);

        Intent intent = getIntent();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView wv, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling means a page with any SSL certificate error is not loaded.
                sslErrorHandler.cancel();
            }

        });
        webView.getSettings().setJavaScriptEnabled(true);
        // The "type" extra is required: equals is called on it directly, so a missing extra stops
        // creation.
        reportType = intent.getStringExtra("type");  //type为 0 是节能预估报告  为 1是 移动能耗测量
        if (reportType.equals("0")){
            reportId = intent.getStringExtra("id");
            day = intent.getStringExtra("day");
            titleText.setText(getResources().getString(R.string.energy_saving_report));

            loadEnergyReport();
        } else if (reportType.equals("1")){
            reportId = intent.getStringExtra("id");
            titleText.setText(getResources().getString(R.string.mobile_report));

            loadMobileReport();
        } else if (reportType.equals("text")){
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(title)){
                titleText.setText(title);
            }
            webView.loadUrl(url);
            saveButton.setVisibility(View.GONE);
        } else {
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(title)){
                titleText.setText(title);
            }
            webView.loadUrl(url);
        }
        StatusBarUtil.setTranslucentStatusBar(this);
    }

    /**
     * The id and day parameters go through HttpHelper.buildSignedUrl together with the endpoint
     * path, and the WebView loads the returned URL.
     */
    private void loadEnergyReport() {
        //能效报告加载
        HashMap<String, String> paramsMap = new HashMap();
        paramsMap.put("id",reportId);
        paramsMap.put("day",day);
        String urlString = ApiEndpoints.baseUrl + "energyefficiency/econreport?";
        urlString = HttpHelper.buildSignedUrl(urlString, this, paramsMap);
        Log.d("tf123", "节能预估报告 url  " + urlString);
        webView.loadUrl(urlString );
    }

    private void loadMobileReport() {
        HashMap<String, String> paramsMap = new HashMap();
        paramsMap.put("id",reportId);
        String urlString = ApiEndpoints.baseUrl + "measure/meterreport?";
        urlString = HttpHelper.buildSignedUrl(urlString, this, paramsMap);
        Log.d("tf123", "移动测量报告 url  " + urlString);
        webView.loadUrl(urlString);
    }

    @OnClick(value = {R.id.iv_back,R.id.save,R.id.share})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.save:
                checkPermissionAndExport();
                break;
            case R.id.share:
                // Relies on an earlier export: filePath holds the PDF's full path only after
                // writePdfFile has run.
                File lastFile = new File(filePath);
                FileShareUtils.getInstance(this).shareFile(lastFile,false);
                break;
        }
    }

    private void placeholder(){};
    /**
     * The pattern puts a space and colons into the text, and that text becomes the PDF file name.
     */
    private String currentTimestamp(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    /**
     * export web page to file
     */
    public void checkPermissionAndExport() {
        //有读写磁盘的权限，就不再判断
        Log.d("tf123","type "+reportType);
        // The folder is reset on every save, so each export appends one timestamped name to a bare
        // folder rather than to an earlier file path.
        if (reportType.equals("0")){
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/fentevik/pdf/EnergyConservation/";
        } else if (reportType.equals("1")){
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/fentevik/pdf/MobileTesting/";
        } else {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
        }
        boolean hasPermission = (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            // Runtime permission requests exist only from API 23 on; the result comes back to
            // onRequestPermissionsResult with code 101. Older versions just get a toast.
            if (Build.VERSION.SDK_INT > 22) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.
                        permission.WRITE_EXTERNAL_STORAGE}, 101);
            } else {
                Toast.makeText(this, "请打开读写权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            writePdfFile();
        }
    }

    private void writePdfFile(){
        //创建文件
        try {
            File webResource = new File(filePath);
            if (!webResource.exists()) {
                webResource.mkdirs();
            }
            // For example, the MobileTesting folder plus the current time and ".pdf" becomes the
            // file that is created next.
            filePath = filePath+this.currentTimestamp()+".pdf";
            File file = new File(filePath);
            file.createNewFile();
            // Opened read-write and left open, because the print adapter writes to it later from
            // the write step.
            fileDescriptor = ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_WRITE);
            //打开后，fileDescriptor对应面的page的PrintDocumentAdapter
            printAdapter = webView.createPrintDocumentAdapter();
            // The adapter has to be started before onLayout and onWrite are called on it.
            printAdapter.onStart();
            PrintAttributes printAttributes = new PrintAttributes.Builder().
                    setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("id", "print", 500, 500))
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build();
            //获取当前整个webpage的高，用来指定layout时候的height
            int height = (500 * webView.getContentHeight()) / (PrintAttributes.MediaSize.ISO_A4.getHeightMils());
            // The page height is scaled by 500 over the A4 height of 11690 mils, with integer
            // division. For example, a content height of 2338 gives 500*2338/11690 = 100, so the
            // range is pages 0 to 100.
            pageRanges = new PageRange[]{new PageRange(0, height)};
            //生成pdf文档描述的对象，可以指定打印属性，比如A4，A5，横版 竖版，分辨率 之类
            printAdapter.onLayout(printAttributes,
                    printAttributes,
                    new CancellationSignal(),
                    createLayoutCallback(new InvocationHandler() {
                        // The proxy sends every LayoutResultCallback call here. Only
                        // onLayoutFinished goes on to the write; failure or cancellation toasts an
                        // error and releases the descriptor.
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            //layout完成 就调用OnWrite写入文件通过fileDescriptor写入文件
                            if (method.getName().equals("onLayoutFinished")) {
                                // Any IOException from writeToFile propagates out of this handler,
                                // not into the catch blocks below.
                                writeToFile();
                            } else {
                                //   error
                                Toast.makeText(MyWebActivity.this, "导出失败,请重试", Toast.LENGTH_SHORT).show();
                                closeFileDescriptor();
                            }
                            return null;
                        }
                    }), new Bundle());

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(this, "导出失败,请重试", Toast.LENGTH_SHORT).show();
            // Handles a descriptor that was never opened, for example when createNewFile fails
            // first.
            closeFileDescriptor();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "导出失败,请重试", Toast.LENGTH_SHORT).show();
            closeFileDescriptor();
        }
    }

    /**
     * Setting the field to null after closing makes repeat calls do nothing.
     */
    private void closeFileDescriptor() {
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileDescriptor = null;
        }
    }

    /**
     * Runs only on KitKat or later. The write proxy shows success and swaps save for share on
     * onWriteFinished, and toasts failure on any other callback. The descriptor is closed in every
     * case.
     */
    private void writeToFile() throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PrintDocumentAdapter.WriteResultCallback isWriteSuccess = createWriteCallback(new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("onWriteFinished")){
                        Toast.makeText(MyWebActivity.this, "导出成功", Toast.LENGTH_SHORT).show();
                        //导出文件 完成后才显示分享按钮
                        shareButton.setVisibility(View.VISIBLE);
                        saveButton.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(MyWebActivity.this, "导出失败", Toast.LENGTH_SHORT).show();
                    }
                    closeFileDescriptor();
                    return null;
                }
            });
            printAdapter.onWrite(pageRanges,
                    fileDescriptor, new
                            CancellationSignal(),
                    isWriteSuccess);
        }
    }
    /**
     * 排布回调
     */
    public static PrintDocumentAdapter.LayoutResultCallback createLayoutCallback(InvocationHandler handler) throws IOException {
        // LayoutResultCallback and WriteResultCallback are abstract classes, not interfaces, so
        // java.lang.reflect.Proxy cannot implement them. ProxyBuilder builds a subclass at runtime
        // that routes every call to the handler.
        return ProxyBuilder.forClass(PrintDocumentAdapter.LayoutResultCallback.class).handler(handler).build();
    }

    /**
     * 写入回调
     */
    public static PrintDocumentAdapter.WriteResultCallback createWriteCallback(InvocationHandler handler) throws IOException {
        return ProxyBuilder.forClass(PrintDocumentAdapter.WriteResultCallback.class).handler(handler).build();
    }

    /**
     * 申请权限回调  没权限默认弹框询问是否同意以下
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 matches the request in checkPermissionAndExport. A single denial skips the export
        // silently. An empty grantResults array leaves hasPermission true, so writePdfFile still
        // runs.
        if (requestCode == 101) {
            boolean hasPermission = true;
            for (int res : grantResults) {
                if (res == PackageManager.PERMISSION_DENIED) {
                    //有一个res 不是成功的状态，就认为没有权限退出循环
                    hasPermission = false;
                    break;
                }
            }
            if (hasPermission) {
                writePdfFile();
            }
        }
    }
}
