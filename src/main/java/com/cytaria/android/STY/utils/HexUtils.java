/*
 * Surrounding spaces are trimmed; "ffffffff" and empty text throw NumberFormatException.
 */
package com.cytaria.android.STY.utils;

// Hex text (e.g. "5a" or "012c") to its number, for the older screens.
public class HexUtils {
    public static int HexToInt(String hex) {
        return Integer.parseInt(hex.trim(), 16);
    }
}
