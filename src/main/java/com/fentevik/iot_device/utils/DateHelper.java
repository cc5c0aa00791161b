/*
 * Formats calendar boundaries as yyyy-MM-dd strings: today, the start and end of the current
 * month, quarter and year, plus the Monday of a given date's week and the first day of its month.
 * Every method reads one Calendar created when the instance is built, so "current" means
 * construction time, not call time. getWeekStart and getFirstDayOfMonth move that shared Calendar
 * to the parsed date, so getters called afterwards on the same instance report on that date
 * instead.
 */
package com.fentevik.iot_device.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateHelper {

    /**
     * Shared by every method; year, month and day are overwritten on each call and carry nothing
     * between calls.
     */
    private Calendar calendar;
    private int year;
    private int month;
    private int day;

    {
        calendar = Calendar.getInstance();
    }

    public DateHelper() {
    }

    /**
     * 获取当前时间
     */
    public String getToday() {
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get 1 to 12; single digits are then
        // zero-padded, e.g. 3 becomes "03".
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        String monthStr = month >= 10 ? month + "" : "0" + month;
        String dayStr = day >= 10 ? day + "" : "0" + day;
        String startDate = year + "-" + monthStr + "-" + dayStr;
        return startDate;
    }

    /**
     * 获取一个月的第一天
     */
    public String getMonthStart() {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        String monthStr = month >= 10 ? month + "" : "0" + month;
        String startDate = year + "-" + monthStr + "-01";
        return startDate;
    }

    /**
     * 获取一个月的最后一天
     */
    public String getMonthEnd() {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        String day = null;
        // Months fall into 31-day, 30-day and February groups; for month 2 the day is 29 only when
        // isLeapYear holds.
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            day = "31";
        }
        if (month == 4 || month == 6 || month == 9 || month == 11) {
            day = "30";
        }
        if (month == 2) {
            if (isLeapYear(year)) {
                day = "29";
            } else {
                day = "28";
            }
        }
        String monthStr = month >= 10 ? month + "" : "0" + month;
        String endDate = year + "-" + monthStr + "-" + day;
        return endDate;
    }

    /**
     * 获取一个季度的第一天
     */
    public String getQuarterStart() {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        String startDate = "";
        // Each quarter spans three months; e.g. month 8 falls in 7..9 and yields year-07-01.
        if (month >= 1 && month <= 3) {
            startDate = year + "-01-01";
        }
        if (month >= 4 && month <= 6) {
            startDate = year + "-04-01";
        }
        if (month >= 7 && month <= 9) {
            startDate = year + "-07-01";
        }
        if (month >= 10 && month <= 12) {
            startDate = year + "-10-01";
        }
        return startDate;
    }

    /**
     * 获取一个季度的最后一天
     */
    public String getQuarterEnd() {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        String endDate = "";
        if (month >= 1 && month <= 3) {
            endDate = year + "-03-31";
        }
        if (month >= 4 && month <= 6) {
            endDate = year + "-06-30";
        }
        if (month >= 7 && month <= 9) {
            endDate = year + "-09-30";
        }
        if (month >= 10 && month <= 12) {
            endDate = year + "-12-31";
        }
        return endDate;
    }

    /**
     * 获取一年的第一天
     */
    public String getYearStart() {
        year = calendar.get(Calendar.YEAR);
        String startDate = year + "-01-01";
        return startDate;
    }

    /**
     * 获取一年的最后一天
     */
    public String getYearEnd() {
        year = calendar.get(Calendar.YEAR);
        String endDate = year + "-12-31";
        return endDate;
    }

    /**
     * 判断是否是闰年
     * <p>
     * (year能整除4且不能整除100) 或者 (year能够整除400), 此年就是闰年, 否则不是闰年
     */
    public boolean isLeapYear(int year) {
        // A year divisible by 100 but not by 400 fails both tests and is not leap; one divisible
        // by 400 passes the second test.
        boolean isVariableYear = (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
        return isVariableYear;
    }

    /**
     * 获取某一周的周一
     */
    public String getWeekStart(String date) {
        String weekStart = "";
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        // A parse failure is caught and printed, and the method returns the empty string.
        try {
            calendar.setTime(sim.parse(date));
            // 判断要计算的日期是否是周日，如果是则减一天计算周六的，否则会出问题，计算到下一周去了
            int dayWeek = calendar.get(Calendar.DAY_OF_WEEK); // 获得当前日期是一个星期的第几天
            if (1 == dayWeek) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }
            // 设置一个星期的第一天，按中国的习惯一个星期的第一天是星期一
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            // 获得当前日期是一个星期的第几天
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            // 根据日历的规则，给当前日期减去星期几与一个星期第一天的差值
            calendar.add(Calendar.DATE, calendar.getFirstDayOfWeek() - day);
            // Example: a Wednesday has DAY_OF_WEEK 4 and Monday is 2, so 2 - 4 = -2 days; a
            // Sunday, first moved to Saturday (7), gets 2 - 7 = -5, landing on the Monday six days
            // before the input.
            weekStart = sim.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return weekStart;
    }

    /**
     * 根据当前日期找到所在月的第一天
     */

    public String getFirstDayOfMonth (String date) {
        String firstDayOfMonth = "";
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        try {
            calendar.setTime(formatDate.parse(date));
            // Sets the day to the calendar's smallest valid day of month, keeping the parsed year
            // and month; parse failures return the empty string.
            calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMinimum(Calendar.DAY_OF_MONTH));

            firstDayOfMonth = formatDate.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return firstDayOfMonth;
    }



}
