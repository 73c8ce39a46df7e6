package com.zenvolio.core.util;

public class CommonDateUtils {

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
