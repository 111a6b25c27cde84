/*
 * Formats elapsed time as clock text, and parses dated text to epoch milliseconds with a new
 * SimpleDateFormat per call.
 */
package com.qr.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtils {

    /** 经过的毫秒数 -> "HH:mm:ss" */
    public static String getTime(long ms) {
        // Truncates the sub-second remainder, e.g. 1999 ms shows 00:00:01.
        return getDurationStr(ms / 1000);
    }

    /** 经过的秒数 -> "HH:mm:ss"，小时可超过24 */
    public static String getDurationStr(long seconds) {
        // e.g. 3725 seconds gives 01:02:05, and 90000 gives 25:00:00.
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** 按pattern解析时间文本为毫秒；解析不了时为0 */
    public static long stringToLong(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
