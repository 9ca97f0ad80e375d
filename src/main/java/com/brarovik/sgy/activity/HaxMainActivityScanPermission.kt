package com.brarovik.sgy.activity

import android.content.Intent

// 获取权限后打开扫描页面
internal suspend fun ensureScanPermission(activity: HaxMainActivity) {
    activity.ensurePermission {
        // The page opens only inside the ensurePermission block, and its result comes back under
        // REQUEST_SCAN_CODE.
        activity.startActivityForResult(Intent(activity, HaxScanActivity::class.java), HaxMainActivity.REQUEST_SCAN_CODE)
    }
}
