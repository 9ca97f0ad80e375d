/*
 * Holds an app update's title, content text and url.
 */
package com.brarovik.sgy.model

data class AppUpdateInfo(
    val title: String,
    val content: String,
    val url: String
)
