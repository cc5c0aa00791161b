/*
 * Static helpers used across the app's screens. They cover phone and email checks, MD5 hashing, a
 * sorted query string, a device identifier cached in preferences, and date strings in a few fixed
 * patterns. They also shrink and rotate images and build bottom, centered and confirm dialogs. No
 * method keeps state of its own; the only shared state is the "uniqueID" preference, which
 * getUniqueId reads and writes. compressImage calls decodeSampledBitmap, which uses
 * calculateInSampleSize, and then getExifRotation and rotateBitmap, in that order.
 */
package com.fentevik.iot_device.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.ReInviteActivity;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Accepts exactly 11 digits. The number starts with 13, 17 or 18 plus any digit, or with 15
     * plus any digit except 4, and then has eight more digits. A number starting 154 fails, and so
     * does one with only ten digits.
     */
    public static boolean isPhoneNumber(String signMobile) {
        Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
        Matcher matcher = pattern.matcher(signMobile);
        return matcher.matches();
    }

    /**
     * Mode BOTH lets the list be pulled from the top and from the bottom. The start proxy (true,
     * false) gets the pull label, and the end proxy (false, true) gets the drop label. Both ends
     * share the refreshing and release labels.
     */
    public static void setupPullToRefresh(PullToRefreshBase pullToRefreshBase, Context context) {
        pullToRefreshBase.setMode(PullToRefreshBase.Mode.BOTH);
        String pullLabel = context.getResources().getString(R.string.pull_to_refresh);
        String dropLabel = context.getResources().getString(R.string.drop_to_refresh);
        String refreshing = context.getResources().getString(
                R.string.refreshing);
        String releaseLabel = context.getResources().getString(
                R.string.loosen_to_refresh);
        ILoadingLayout startLabels = pullToRefreshBase
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(pullLabel);
        startLabels.setRefreshingLabel(refreshing);
        startLabels.setReleaseLabel(releaseLabel);

        ILoadingLayout endLabels = pullToRefreshBase.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel(dropLabel);
        endLabels.setRefreshingLabel(refreshing);
        endLabels.setReleaseLabel(releaseLabel);
    }

    /**
     * Returns the cached "uniqueID" preference if it is set; otherwise it builds a UUID string
     * once and stores it, so later calls return the same value.
     */
    public static String getUniqueId(Context context) {
        String uniqueId = "";
        String uniqueID;
        if (TextUtils.isEmpty((String)(PrefsUtils.getValue(context, "uniqueID", "")))) {
            String tmDevice = "", tmSerial = "";
            try {
                // Any failure to read the telephony device id, such as a missing permission, is
                // swallowed, and tmDevice keeps its default.
                final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                tmDevice = tm.getDeviceId();
            }
            catch (Exception e){}

            // Builds "35" followed by 13 single digits, each the length modulo 10 of one Build
            // field. For example, a MODEL of length 12 adds the digit 2.
            String rndSerial = "35" +
                    Build.BOARD.length()%10 + Build.BRAND.length()%10 +
                    Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                    Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
                    Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
                    Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
                    Build.TAGS.length()%10 + Build.TYPE.length()%10 +
                    Build.USER.length()%10; //13 digits

            try {
                // SERIAL is read through reflection; if that throws, the fixed text "serial" is
                // hashed instead.
                tmSerial = Build.class.getField("SERIAL").get(null).toString();
            } catch (Exception e) {
                tmSerial = "serial";
            }
            tmDevice = tmDevice + rndSerial;
            // The two 32-bit hash codes become the most and least significant halves of the UUID.
            UUID deviceUuid = new UUID(tmDevice.hashCode(), tmSerial.hashCode());
            uniqueId = deviceUuid.toString().toString();
            // Storing the id here is what makes the else branch used on every later call.
            PrefsUtils.putValue(context, "uniqueID", uniqueId);
        } else {
            uniqueID = (String) PrefsUtils.getValue(context, "uniqueID", "");
            uniqueId = uniqueID;
        }

        return uniqueId;
    }

    /**
     * 生成md5
     * @param string
     * @return
     */
    public static String md5(String string){
        // The digits are lowercase, so the result is a 32-character lowercase hex string.
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};//用来将字节转换成 16 进制表示的字符

        try {
            // getBytes uses the platform default charset, so non-ASCII input hashes by that
            // encoding.
            byte[] btInput = string.getBytes();
            //获得MD5摘要算法的 MessageDigest 对象
            java.security.MessageDigest mdInst = java.security.MessageDigest.getInstance("MD5");
            //使用指定的字节更新摘要
            mdInst.update(btInput);
            //获得摘要
            byte[] md = mdInst.digest();
            //把摘要转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Each byte gives two hex characters, high nibble first. The & 0xf removes the
                // sign extension from the shift, so the byte 0xA3 yields 'a' then '3'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e){
            // Any exception gives null, not an empty string.
            return null;
        }
    }
    /**
     * 获取语言代码
     * @param context
     * @return
     */
    public static String getLanguageCode(Context context) {
        Locale l;
        // Android N and later expose a locale list; the first entry is the user's primary locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            l = context.getResources().getConfiguration().getLocales().get(0);
        } else{
            l =  context.getResources().getConfiguration().locale;
        }
        String language = l.getLanguage() + "-" + l.getCountry();
        // The string is language-country, so zh-TW becomes "tw" and en-US becomes "en". Every
        // other locale, including zh-CN, falls back to "zh".
        if (language.contains("tw") || language.contains("TW")) {
            language = "tw";
        } else if (language.contains("en")){
            language = "en";
        } else {
            language = "zh";
        }
        return language;
    }

    /**
     * 手机型号
     */
    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    /**
     * 按键名排序拼接参数
     */
    public static String buildQueryString(Map<String, ?> params) {
        // Keys are sorted in natural String order before joining, so the output does not depend on
        // the map's iteration order. For example, {b=2, a=1} gives "a=1&b=2", and an empty map
        // gives "".
        Map<String, ?> mParams = params;
        List<String> keys = new ArrayList<String>();
        for (HashMap.Entry Entrance : mParams.entrySet()) {
            keys.add((String) Entrance.getKey());
        }
        Collections.sort(keys);
        String StrLink = "";
        for (int k = 0; k < keys.size(); k++) {
            Object value = mParams.get(keys.get(k));
            if (k != keys.size() - 1) {
                // Values go in through string concatenation without URL encoding, so a null value
                // appears as the text "null".
                StrLink = StrLink + keys.get(k) + "=" + mParams.get(keys.get(k)) + "&";
            } else {
                StrLink = StrLink + keys.get(k) + "=" + mParams.get(keys.get(k));
            }
        }

        return StrLink;
    }

    /**
     * 判断邮箱格式
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        // The local part allows letters, digits, underscore, hyphen and dot. The domain is either
        // a bracketed three-octet numeric prefix or one or more dot-terminated labels. The address
        // must end in 2 to 4 letters or 1 to 3 digits, with an optional closing bracket.
        String check = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);

        return matcher.matches();
    }

    /**
     * The positive button finishes the activity; the negative button only cancels the dialog.
     */
    public static void showExitDialog(final Activity activity) {
        // 显示确认对话框
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.common_v7_dialog);
        builder.setMessage(activity.getString(R.string.sure_exit));
        builder.setPositiveButton(activity.getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
        builder.setNegativeButton(activity.getString(R.string.cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 取消退出
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * 得到当前年月日时分
     * @return
     */
    public static String getCurrentDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to print months 01 to 12.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // %4d pads the year with spaces, not zeros, and the other fields are zero-padded to two
        // digits.
        String fullDateTime = String.format("%4d-%02d-%02d %02d:%02d", year,
                month, day, hour, minute);

        return fullDateTime;
    }

    /**
     * 获取当前日期
     * @return
     */
    public static String getTodayDate() {
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String currTime = formatter.format(new Date(currentTime));
        return currTime;
    }

    /**
     * 获取当前时间
     */
    public static String getTimestamp() {
        long currentTime = System.currentTimeMillis();
        // This gives 14 digits with no separators, which sort the same as the times they stand
        // for.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String currTime = formatter.format(new Date(currentTime));
        return currTime;
    }

    /**
     * 得到一周后的日期
     * @return
     */
    public static String getDateAfterWeek() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        // Calendar.add carries the seven days over month and year ends.
        now.add(Calendar.DATE, 7);
        Date d = now.getTime();
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    /**
     * 获取一小时之前
     * @return
     */
    public static String getHourAgo() {
        // One hour is 1000 * 60 * 60 = 3,600,000 ms, and the result is in the yyyy-MM-dd HH:mm
        // pattern.
        long currentTime = System.currentTimeMillis() - 1000 * 60 * 60;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String currTime = formatter.format(new Date(currentTime));
        return currTime;
    }

    /**
     * 获取一小时之前
     * @return
     */
    public static String getHourBefore(String date) {
        // The input must match yyyy-MM-dd HH:mm. An unparsable string returns "", and otherwise
        // the result is one hour earlier in the same pattern.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d = null;
        try {
            d = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        long currentTime = d.getTime() - 1000 * 60 * 60;
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String currTime = formatter1.format(new Date(currentTime));
        return currTime;
    }


    /**
     * Shifts a yyyy-MM-dd HH:mm string by day days, so negative values move back. If parsing
     * fails, the input string is returned unchanged.
     */
    public static String addDays(String date, int day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        try {
            Date d = format.parse(date);
            calendar.setTime(d);
            calendar.add(Calendar.DATE, day);
            date = format.format(calendar.getTime());
        } catch (Exception e) {

        }
        return date;
    }

    public static String getThreeHoursAgo() {
        // Three hours is 10,800,000 ms, which still fits in int arithmetic.
        long currentTime = System.currentTimeMillis() - 1000 * 60 * 60 * 3;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String currTime = formatter.format(new Date(currentTime));
        return currTime;
    }

    /**
     * 获取一周前时间
     *
     * @return
     */
    public static String getWeekAgo() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        now.add(Calendar.DATE, -7);
        Date d = now.getTime();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
    }

    /**
     * 获取一个月前时间
     * @return
     */
    public static String getMonthAgo() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        // Calendar.add clamps the day of month, so going back from the 31st lands on the last day
        // of a shorter month.
        now.add(Calendar.MONTH, -1);
        Date d = now.getTime();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
    }

    /**
     * 获取三个月前时间
     * @return
     */
    public static String getThreeMonthsAgo() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        now.add(Calendar.MONTH, -3);
        Date d = now.getTime();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
    }

    /**
     * 对比开始时间和结束时间 有效性
     * @param start_time 开始时间
     * @param end_time 结束时间
     * @return true 有效
     */
    public static boolean isEndTimeNotEarlier(TextView start_time, TextView end_time) {
        // Compares two yyyy-MM-dd HH:mm texts. Equal times count as valid, and if either text
        // fails to parse, the result is false.
        boolean isTrue = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        long start, end;
        try {
            Date startDate = sdf.parse(start_time.getText().toString().trim());
            start = startDate.getTime();
            Date endDate = sdf.parse(end_time.getText().toString().trim());
            end = endDate.getTime();
            if(end >= start){
                isTrue = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isTrue;
    }

    /**
     * 对比开始时间和结束时间 有效性
     * @param start_time 开始时间
     * @param end_time 结束时间
     * @return true 有效
     */
    public static boolean isEndTimeNotEarlier(String start_time, String end_time) {
        boolean isTrue = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        long start, end;
        try {
            Date startDate = sdf.parse(start_time.trim());
            start = startDate.getTime();
            Date endDate = sdf.parse(end_time.trim());
            end = endDate.getTime();
            if(end >= start){
                isTrue = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isTrue;
    }

    /**
     * 对比日期有效性
     * @param start_time 开始日期
     * @param end_time 结束日期
     * @return true 有效
     */
    public static boolean isEndDateNotEarlier(String start_time, String end_time) {
        // Only the day is compared, so two times on the same date always pass.
        boolean isTrue = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long start, end;
        try {
            Date startDate = sdf.parse(start_time.trim());
            start = startDate.getTime();
            Date endDate = sdf.parse(end_time.trim());
            end = endDate.getTime();
            if(end >= start){
                isTrue = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isTrue;
    }

    /**
     * 时钟时间有效性
     * @param start_time 开始时钟
     * @param end_time 结束时钟
     * @return true 有效
     */
    public static boolean isEndClockNotEarlier(String start_time, String end_time) {
        // Both clocks parse onto the same base day, so a range crossing midnight, such as 23:30 to
        // 00:30, returns false.
        boolean isTrue = false;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
        long start, end;
        try {
            Date startDate = sdf.parse(start_time.trim());
            start = startDate.getTime();
            Date endDate = sdf.parse(end_time.trim());
            end = endDate.getTime();
            if(end >= start){
                isTrue = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isTrue;
    }

    /**
     * 转换日期
     */
    public static Date parseDate(String formatter, String date) {
        // Uses the default locale, and returns null when the text does not match the pattern.
        SimpleDateFormat sdf = new SimpleDateFormat(formatter);
        // 转换为Date类型
        Date myDate = null;
        try {
            myDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return myDate;
    }

    /**
     * Date类型转字符串
     */
    public static String formatDate(String formatter, Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatter);

        String myDate = dateFormat.format(date);

        return myDate;
    }

    /**
     * Calendar按指定格式转字符串
     */
    public static String formatCalendar(Calendar calendar, String format) {

        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(format);

        return formatter.format(calendar.getTime());
    }

    /**
     * 毫秒值按指定格式转字符串
     */
    public static String formatMillis(long date, String format) {
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(format);
        // DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds.
        return formatter.format(Long.valueOf(date));
    }

    /**
     * 打印 超出 规定定的 文字段
     * @param TAG
     * @param LongString
     */
    public static void logLong(String TAG, String LongString){
        // Logs the string in 2000-character chunks. Every chunk except the last is tagged TAG plus
        // the loop index, and the last is tagged TAG alone. A 4500-character string logs TAG0
        // [0,2000), TAG1 [2000,4000), then TAG [4000,4500). The loop stops after 100 passes, so at
        // most the first 200,000 characters are logged.
        int maxLen = 0;
        int startIndex = 0;
        int endIndex = 0;
        int maxIndex = LongString.length();
        maxLen = 2000;
        for (int i=0;i<100;i++){
            if(maxIndex<=maxLen) {
                endIndex = maxIndex;
                Log.e(TAG, LongString.substring(startIndex, endIndex));
                break;
            }
            endIndex = maxLen;
            Log.e(TAG+i, LongString.substring(startIndex, endIndex));
            startIndex = endIndex;
            maxLen += 2000;
        }
    }

    public static String formatDateFromMillis(long createTime) {
        Date date = new Date(createTime);
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd");
        String fullDateTime = formatter.format(date);
        return fullDateTime;
    }

    /**
     * Decodes the source downsampled, undoes any EXIF rotation and writes a JPEG at the given
     * quality (0 to 100) to desPath.
     */
    public static String compressImage(String srcPath, String desPath, int quality) {

        int degree = 0;
        Bitmap bitmap = decodeSampledBitmap(srcPath);
        degree = getExifRotation(srcPath);
        if (degree != 0) {
            bitmap = rotateBitmap(bitmap, degree);
        }

        File desFile = new File(desPath);
        FileOutputStream out = null;
        try {
            // An existing target is deleted first; otherwise its parent directories are created.
            if (!desFile.exists()) {
                desFile.getParentFile().mkdirs();
            } else {
                desFile.delete();
            }
            out = new FileOutputStream(desFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            // The bitmap is recycled once written, to free its pixel memory.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            // Any exception, including one from a bitmap that failed to decode, is only printed.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }

        // The target path is returned even if writing failed.
        return desFile.getPath();
    }

    public static Bitmap decodeSampledBitmap(String pathName) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the width and height into opts and loads no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);

        // The target box is 480 wide by 800 tall.
        opts.inSampleSize = AppUtils.calculateInSampleSize(opts, 480, 800);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, opts);
    }

    /**
     * 读取图片属性：旋转的角度
     */
    public static int getExifRotation(String filepath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            // Only the three pure rotations map to degrees. Any other tag value, or an
            // IOException, yields 0.
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * 旋转Bitmap
     *
     * @param orientationDegree
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientationDegree) {
        if (bitmap == null)
            return bitmap;

        Matrix m = new Matrix();
        m.postRotate(orientationDegree);
        // With a 90 or 270 degree turn, the new bitmap swaps width and height. The true flag
        // smooths the pixels during the transform.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        return bitmap;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A 1080 wide by 1920 tall image gives round(1920/800)=2 and round(1080/480)=2, so the
        // sample size is 2. Images within 480x800 keep a size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Taking the smaller ratio keeps both decoded sides at or near their targets instead
            // of below them.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Returns a titleless dialog pinned to the bottom edge, as wide as the screen, that closes on
     * an outside touch. The caller must call show().
     */
    public static Dialog createBottomDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.BoDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimFromBottom);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        // 获取屏幕的宽度
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        wl.width = dm.widthPixels;
        window.setAttributes(wl);
        return dialog;
    }

    public static Dialog createQuarterHeightBottomDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.BoDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimFromBottom);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        // 获取屏幕的宽度
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        wl.width = dm.widthPixels;
        // A 1920-pixel-tall screen gives a height of 480.
        wl.height = dm.heightPixels / 4;
        window.setAttributes(wl);
        return dialog;
    }

    /**
     * Unlike the bottom dialogs, this one is already showing when returned. Its width is two
     * thirds of the screen, so 1080 pixels gives 720.
     */
    public static Dialog createCenterDialog(Context context, View view) {
        android.support.v7.app.AlertDialog dialog = null;
        dialog = new android.support.v7.app.AlertDialog.Builder(context, R.style.common_dialog_style)
                .create();
        // The window is sized and its content replaced only after show().
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        params.width = dm.widthPixels * 2 / 3;
        window.setAttributes(params);
        window.setContentView(view);
        return dialog;
    }


    /**
     * Deletes everything inside the directory but not the directory itself. Null or non-directory
     * arguments return at once, and failed deletes are ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null)
            return;
        File[] files = fileOrDirectory.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                deleteRecursive(file);
                try {
                    file.delete();
                } catch (Exception e) {
                }
            } else if (file.exists()) {
                // For a plain file, listFiles returns null, so this recursive call returns at
                // once.
                deleteRecursive(file);
                try {
                    file.delete();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * finish当前页面的dialog
     */
    public static void showFinishDialog(final Activity activity, String cause) {
        // The positive button closes the dialog and finishes the activity; the negative button
        // only closes it.
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle(activity.getString(R.string.headline));
        dialog.setMessage(cause);
        dialog.setPositiveButton(activity.getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.setNegativeButton(activity.getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Pairs the enabled state with a text color: white when enabled, line_color when disabled.
     */
    public static void setTextEnabled(Activity activity, TextView view, boolean enabled) {
        if (enabled) {
            view.setTextColor(activity.getResources().getColor(R.color.white));
            view.setEnabled(true);
        } else {
            view.setTextColor(activity.getResources().getColor(R.color.line_color));
            view.setEnabled(false);
        }
    }

    /**
     * Queues the download with the system DownloadManager, which saves it under the /acme/ folder
     * of public external storage with a fixed file name. The method returns without waiting.
     */
    public static void downloadApk(String aurl, Context context) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(aurl));
        request.setDestinationInExternalPublicDir("/acme/", "zhkyz.apk");
        request.setTitle(context.getResources().getString(R.string.apk_downloading));
        DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        dManager.enqueue(request);
    }

    /**
     * Here the positive button only dismisses, while the negative "reinvite" button opens
     * ReInviteActivity.
     */
    public static void showReInviteDialog(final Context context, String cause, final int inviteType, final int inviteId) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(context.getString(R.string.headline));
        dialog.setMessage(cause);
        dialog.setPositiveButton(context.getString(R.string.know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(context.getString(R.string.reinvite), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, ReInviteActivity.class);
                // ReInviteActivity receives the invite type and id under these extra keys.
                intent.putExtra("invite_type", inviteType);
                intent.putExtra("invite_id", inviteId);
                context.startActivity(intent);
            }
        });
    }

    public static void showToast(Context context, String msg, int resId) {
        // A non-empty msg is shown verbatim; otherwise the string resource is shown.
        if(TextUtils.isEmpty(msg)) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static String removeBom(String responseBodyString) {
        // Removes every U+FEFF byte order mark anywhere in the text, not just a leading one. Null
        // returns null.
        return responseBodyString != null ? responseBodyString.replaceAll("\uFEFF", "") : responseBodyString;
    }

    /**
     * The percents are fractions of the screen and truncated by the cast. For example, 0.8 of 1080
     * is 864 pixels.
     */
    public static Dialog createSizedDialog(Context context, View view, double widthPercent, double heightPercent) {
        android.support.v7.app.AlertDialog dialog = null;
        dialog = new android.support.v7.app.AlertDialog.Builder(context, R.style.common_dialog_style)
                .create();
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        params.width = (int)(dm.widthPixels * widthPercent);
        params.height = (int)(dm.heightPixels * heightPercent);
        window.setAttributes(params);
        window.setContentView(view);
        return dialog;
    }
}
