package com.zenvolio.core.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class CommonDateUtils {

    public static final DateFormat YMD_HM_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
