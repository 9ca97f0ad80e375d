/*
 * Command codes; the detail screen passes B2, B3 and B6 to writeCommand.
 */
package com.cytaria.android.STY.app.Main.UI;

public enum CommandType {
    B1, B2, B3, B4, B5, B6, B7, C1, C2, C3, C4, C5
}
