/*
 * Null-or-empty checks over varargs strings, using Android's TextUtils.isEmpty.
 */
package com.evvinia.pay.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * Stops at the first empty string; with no arguments it returns false.
     */
    public static boolean oneEmpty(String... ts) {
        for (String t : ts) {
            if (TextUtils.isEmpty(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no arguments it returns true.
     */
    public static boolean allEmpty(String... ts) {
        for (String t : ts) {
            if (!TextUtils.isEmpty(t)) {
                return false;
            }
        }
        return true;
    }
}
