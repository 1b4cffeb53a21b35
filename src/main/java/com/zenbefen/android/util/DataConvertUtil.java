package com.zenbefen.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataConvertUtil {

    /**
     * How long ago time (milliseconds) was: "刚刚", "N分钟前", "N小时前", or the date in pattern
     * from a day on.
     */
    public static String getRefrshTime(long time, String pattern) {
        long ago = System.currentTimeMillis() - time;
        if (ago < 60 * 1000L) {
            return "刚刚";
        } else if (ago < 60 * 60 * 1000L) {
            return ago / (60 * 1000L) + "分钟前";
        } else if (ago < 24 * 60 * 60 * 1000L) {
            return ago / (60 * 60 * 1000L) + "小时前";
        }
        return timestampToString(time, pattern);
    }

    public static String timestampToString(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static String getNowTime(String pattern) {
        return timestampToString(System.currentTimeMillis(), pattern);
    }

    /**
     * time read by pattern and written back in it ("2026-12-17 9:05" gives "2026-12-17 09:05");
     * time itself when it does not fit.
     */
    public static String formatTime(String time, String pattern) {
        try {
            return timestampToString(new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime(), pattern);
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * True when first is later than second, both in pattern; false when either does not fit.
     */
    public static boolean compareTime(String first, String second, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            return format.parse(first).after(format.parse(second));
        } catch (ParseException e) {
            return false;
        }
    }
}
