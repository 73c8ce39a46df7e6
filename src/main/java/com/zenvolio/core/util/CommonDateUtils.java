package com.zenvolio.core.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class CommonDateUtils {

    public static final DateFormat YMD_HM_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final DateFormat MD_2_HM_FORMAT = new SimpleDateFormat("MM-dd HH:mm");
    public static final DateFormat MD_4_HM_FORMAT = new SimpleDateFormat("M月d日 HH:mm");

    /**
     * @return the seconds as minutes:seconds, both of two digits
     */
    public static String formatSeconds(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * @return the time as a conversation shows it: the hour today, the day this year, else the date
     */
    public static String getTimeByMillisecondsOfConversation(long millis) {
        java.util.Calendar now = java.util.Calendar.getInstance();
        java.util.Calendar then = java.util.Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (now.get(java.util.Calendar.YEAR) != then.get(java.util.Calendar.YEAR))
            return YMD_HM_FORMAT.format(millis);
        if (now.get(java.util.Calendar.DAY_OF_YEAR) != then.get(java.util.Calendar.DAY_OF_YEAR))
            return MD_2_HM_FORMAT.format(millis);
        return new SimpleDateFormat("HH:mm").format(millis);
    }

    /**
     * @return how long ago, as a feed shows it: 刚刚, minutes or hours ago, else the day
     */
    public static String getFeedTimeByMilliseconds(long millis) {
        long ago = (System.currentTimeMillis() - millis) / 60000;
        if (ago < 1)
            return "刚刚";
        if (ago < 60)
            return ago + "分钟前";
        if (ago < 24 * 60)
            return ago / 60 + "小时前";
        return MD_2_HM_FORMAT.format(millis);
    }

    /**
     * @return the length of a recording (ms) as hours:minutes:seconds, or minutes:seconds under an hour
     */
    public static String formatMediaTime(long millis) {
        long seconds = millis / 1000;
        return seconds >= 3600 ? String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : formatSeconds((int) seconds);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
