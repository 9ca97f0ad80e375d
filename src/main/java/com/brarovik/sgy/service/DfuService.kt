/*
 * Nordic DFU library service subclass that gives its notifications no activity target.
 */
package com.brarovik.sgy.service

import android.app.Activity

class DfuService : no.nordicsemi.android.dfu.DfuBaseService() {

    override fun getNotificationTarget(): Class<out Activity>? {
        return null // 通知卡片里不要有activity
    }

}
