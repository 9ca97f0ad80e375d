/*
 * Appends each endpoint name straight onto BASE_URL once, at class load. BASE_URL must therefore
 * carry its own trailing slash, and later property changes are ignored.
 */
package com.cytaria.android.STY.utils;

import com.brarovik.sgy.BuildConfig;

/** The server's URLs, on BuildConfig.BASE_URL (pom property server.baseUrl) or, when set, the system property server.baseUrl. */
public class UrlConfig {
    public static final String BASE_URL = System.getProperty("server.baseUrl", BuildConfig.BASE_URL);
    public static final String getVersion = BASE_URL + "getVersion";
    public static final String getPreVersion = BASE_URL + "getPreVersion";
    public static final String no_find_my_ble = BASE_URL + "no_find_my_ble";
}
