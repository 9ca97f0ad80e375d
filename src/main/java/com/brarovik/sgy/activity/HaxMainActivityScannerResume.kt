/*
 * Declares a private singleton no-argument function whose only action is calling Scanner.onResume.
 */
package com.brarovik.sgy.activity

import com.brarovik.sgy.ble.Scanner

// 单纯的无捕获 lambda，在这里编译后就是单例对象
private object HaxMainActivityScannerResume : () -> Unit by {
    Scanner.onResume()
}
