/*
 * Holds an optional fallback version string and its optional url.
 */
package com.brarovik.sgy.model

class FallbackVersionModel(
    val fallbackVersion: String?,
    val url: String?
)
