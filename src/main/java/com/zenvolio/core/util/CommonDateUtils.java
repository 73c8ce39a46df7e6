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

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
