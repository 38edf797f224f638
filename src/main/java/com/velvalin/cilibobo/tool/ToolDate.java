/*
 * Formats epoch milliseconds as date and time strings in the default time zone, and formats second
 * counts as durations. SimpleDateFormat is not thread-safe, so these shared instances must be used
 * from one thread at a time.
 */
package com.velvalin.cilibobo.tool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ToolDate {
    final static  SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    final static  SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
    final static  SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    public  static String getCurrentTime(long millSeconds){
        Date date= new Date(millSeconds);
        return TIME_FORMAT.format(date);
    }

    public static String getDateTime(long millSeconds) {
        Date  date = new Date(millSeconds);
        return FORMAT.format(date);
    }

    public static String getDate(long millSeconds) {
        Date date = new Date(millSeconds);
        return FORMAT_DATE.format(date);
    }

    /**
     * 将秒数格式化为时长 格式 00:00:00或00:00
     * @param time
     * @return
     */
    public static  String getDuration(long time){
        // Worked example: time 3725 gives minute 62, hour 1, second 5, then minute 2, so the
        // result is "01:02:05". Time 125 has hour 0 and gives "02:05".
        long second,minute,hour;
        minute=time/60;
        hour=minute/60;
        second=time%60;
        minute=minute%60;

        // Hours above 99 print with more digits, since %02d only pads and never truncates.
        return hour==0?String.format("%02d:%02d",minute,second):String.format("%02d:%02d:%02d",hour,minute,second);
    }
}
