/*
 * Small date helpers: formatting the current time with a pattern, and giving the first and last
 * millisecond of the calendar day of a given date, in the JVM default time zone.
 */
package kd.eafc.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 按格式取当前日期
     */
    public static String getDate(String pattern) {
        // A new SimpleDateFormat is built on every call, so no formatter is shared between
        // threads.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * 取日期当天的开始(00:00:00.000)和结束(23:59:59.999)
     */
    public static Date[] getStartAndEndDay(Date date) {
        // The Calendar uses the default time zone. For 10:15 on some day this returns that day at
        // 00:00:00.000 and at 23:59:59.999, which suits inclusive range filters.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date start = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        Date end = calendar.getTime();
        return new Date[]{start, end};
    }
}
