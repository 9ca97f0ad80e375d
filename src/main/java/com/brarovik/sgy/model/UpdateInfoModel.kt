/*
 * Holds one data update record with its description in several languages; getUpdateContentWithLang
 * returns the description that matches the app language set through MultiLanguages.
 */
package com.brarovik.sgy.model

import com.hjq.language.MultiLanguages

data class UpdateInfoModel(
    //数据版本号
    val version: String,
    //适用的hax设备
    val deviceType: Map<String,String>,
    //是否是新版本
    val newVersion: Boolean,
    //版本更新的描述
    val updateContent: String?,
    val enUpdateContent: String?,
    val spainUpdateContent: String?,
    val italianUpdateContent: String?,
    val portugueseUpdateContent: String?,
    val germanyUpdateContent: String?,
    val franceUpdateContent: String?,
    //数据地址
    val upgradePackage: String?,

) {
    fun getUpdateContentWithLang(): String? {
        // Only the language part of the app locale is compared, so zh-CN and zh-TW both get
        // updateContent. Any other code, en included, falls back to enUpdateContent. A null field
        // is returned as null, with no fallback to another language.
        return when (MultiLanguages.getAppLanguage().language) {
            "zh" -> updateContent
            "pt" -> portugueseUpdateContent
            "it" -> italianUpdateContent
            "fr" -> franceUpdateContent
            "es" -> spainUpdateContent
            "de" -> germanyUpdateContent
            else -> enUpdateContent
        }
    }
}
