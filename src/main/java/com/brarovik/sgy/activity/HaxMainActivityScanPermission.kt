package com.brarovik.sgy.activity

import android.content.Intent

// 获取权限后打开扫描页面
internal suspend fun ensureScanPermission(activity: HaxMainActivity) {
    activity.ensurePermission {
        // The page opens only inside the ensurePermission block, and its result comes back under
        // code 1000.
        activity.startActivityForResult(Intent(activity, HaxScanActivity::class.java), 1000)
    }
}
