package com.zenvolio.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonTimeUtils {

    private static final String YMD_HM = "yyyy-MM-dd HH:mm";

    /**
     * @return the time as year-month-day hour:minute, which {@link #parseTime(String)} reads back
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat(YMD_HM).format(new Date(millis));
    }

    /**
     * @return the time of a text that {@link #formatTime(long)} wrote, or 0 when it is none
     */
    public static long parseTime(String text) {
        try {
            return new SimpleDateFormat(YMD_HM).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * @return the day, year-month-day
     */
    public static String formatDay(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }
}
