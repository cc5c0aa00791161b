/*
 * Converts between time strings and epoch values and builds the short "updated" labels the UI
 * shows. Each method creates its own SimpleDateFormat, which uses the default locale and time
 * zone. Timestamps passed in as strings are treated as seconds and multiplied by 1000 before
 * formatting, while parseDateToTimestamp returns milliseconds. formatLocalizedDate is the only
 * caller of localizeMonthAbbrev.
 */
package com.fentevik.iot_device.utils;

import android.text.TextUtils;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * Parses text in a pattern with Chinese year, month and day markers followed by hours and
     * minutes, and returns epoch milliseconds as a decimal string. Returns null when parsing
     * fails, because the exception is only printed.
     */
    public static String parseDateToTimestamp(String dateStr) {
        String timeStamp = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        try {
            timeStamp = String.valueOf(sdf.parse(dateStr).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    public static String formatTimestampFull(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Long.valueOf throws NumberFormatException for null, empty or non-numeric input, and
        // nothing here catches it; the same holds for the other string-taking formatters below.
        long time = Long.valueOf(timestamp);
        return sdf.format(new Date(time * 1000));
    }

    public static String formatTimestampDate(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long time = Long.valueOf(timestamp);
        return sdf.format(new Date(time * 1000));
    }

    public static String formatMillisShort(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(time));
    }

    public static String formatShortDateWithSuffix(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        long time = Long.valueOf(timestamp);
        // The update string resource is appended straight after the MM-dd text, with no separator.
        return sdf.format(new Date(time * 1000)) + MyApplication3.getInstance().getString(R.string.update);
    }

    public static String formatLocalizedDate(String time, String language) {
        String updateTime = "";
        // A missing time or the literal 0 means no update has happened, so the label joins the
        // nothing and update resources and skips parsing.
        if (TextUtils.isEmpty(time) || time.equals("0")) {
            updateTime = MyApplication3.getInstance().getString(R.string.nothing) + MyApplication3.getInstance().getString(R.string.update);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            long timestamp = Long.valueOf(time);
            updateTime = localizeMonthAbbrev(sdf.format(new Date(timestamp * 1000)), language)
                    + MyApplication3.getInstance().getString(R.string.update);
        }
        return updateTime;
    }

    private static String localizeMonthAbbrev(String time, String language) {
        if (TextUtils.isEmpty(time)) return null;
        // Only a non-empty language containing en is rewritten; any other language keeps the
        // numeric MM-dd text. Example: 11-05 becomes "Nov 05 ", and the trailing space separates
        // it from the appended update text.
        if (!TextUtils.isEmpty(language) && language.contains("en")) {
            String[] month = time.split("-");
            // The MM field from the formatter is 01 to 12, so one case always matches. The day
            // keeps its leading zero.
            switch (Integer.valueOf(month[0])) {
                case 1:
                    time = "Jan " + month[1] + " ";
                    break;
                case 2:
                    time = "Feb " + month[1] + " ";
                    break;
                case 3:
                    time = "Mar " + month[1] + " ";
                    break;
                case 4:
                    time = "Apr " + month[1] + " ";
                    break;
                case 5:
                    time = "May " + month[1] + " ";
                    break;
                case 6:
                    time = "Jun " + month[1] + " ";
                    break;
                case 7:
                    time = "Jul " + month[1] + " ";
                    break;
                case 8:
                    time = "Aug " + month[1] + " ";
                    break;
                case 9:
                    time = "Sep " + month[1] + " ";
                    break;
                case 10:
                    time = "Oct " + month[1] + " ";
                    break;
                case 11:
                    time = "Nov " + month[1] + " ";
                    break;
                case 12:
                    time = "Dec " + month[1] + " ";
                    break;
            }
        }
        return time;
    }
}
