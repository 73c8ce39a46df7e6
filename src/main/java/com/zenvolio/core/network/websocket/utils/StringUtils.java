/*
 * Tells whether a string is null or has no characters.
 */
package com.zenvolio.core.network.websocket.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
