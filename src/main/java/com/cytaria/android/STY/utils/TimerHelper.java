/*
 * Builds a new formatter on each call with the default locale and time zone, so output follows
 * device settings.
 */
package com.cytaria.android.STY.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// A time in milliseconds as text in the given pattern, for the older screens.
public class TimerHelper {
    public static String getFormatDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
