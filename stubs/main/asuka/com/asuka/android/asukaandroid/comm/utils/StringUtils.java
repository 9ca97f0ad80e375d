// Stand-in for AsukaAndroid (com.asuka.android.asukaandroid), not served by any registry: only the members this app calls, written from its callers.
package com.asuka.android.asukaandroid.comm.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
