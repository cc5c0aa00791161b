package com.fentevik.iot_device.utils;

public class TimeUtils {

    /**
     * 获取当天的开始时间: "yyyy-MM-dd HH:mm" (the form AppUtils.addDays uses) becomes the same day
     * at "00:00". Text shorter than a date is returned unchanged.
     */
    public static String getDayStart(String date) {
        if (date == null || date.length() < 10) {
            return date;
        }
        return date.substring(0, 10) + " 00:00";
    }
}
