/*
 * Opens WebActivity from any BaseActivity, passing the title and the type's enum name, which
 * WebActivity reads back with valueOf.
 */
@file:JvmName("WebActivityKt")

package com.brarovik.sgy.activity

import android.content.Intent
import com.brarovik.sgy.activity.base.BaseActivity

fun BaseActivity<*>.start(type: WebActivity.Type, title: String) {
    val intent = Intent(this, WebActivity::class.java)
    intent.putExtra("title", title)
    intent.putExtra("type", type.name)
    startActivity(intent)
}
