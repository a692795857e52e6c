package com.evvinia.pay.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * The current time in the given SimpleDateFormat pattern.
     */
    public static String NowFormat(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
