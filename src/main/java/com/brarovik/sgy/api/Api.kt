/*
 * Every endpoint wraps call, which adds the non-null query pairs, runs one blocking OkHttp request
 * on Dispatchers.IO, parses the JSON answer and lets a per-endpoint lambda extract data. Resp
 * carries the answer's code and msg without checking them, so callers judge them. A non-2xx
 * status, a network error or bad JSON throws instead.
 */
package com.brarovik.sgy.api

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.parser.Feature
import com.brarovik.sgy.api.req.HitchRecordReq
import com.brarovik.sgy.model.HitchFixModel
import com.brarovik.sgy.model.UpdateInfoModel
import com.cytaria.android.STY.utils.UrlConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

/** The app's client of its server (UrlConfig.BASE_URL): the calls the app makes, each answered as {code, msg, data}. */
class Api private constructor() {
    private val client = OkHttpClient()

    /**
     * A null hardware sends no query at all; the data object becomes an UpdateInfoModel, or null
     * when absent.
     */
    suspend fun getFirmwareVersion(hardware: String?) =
        call(UrlConfig.BASE_URL + "getFirmwareVersion", "hardware" to hardware) { updateInfo(it) }

    /**
     * Older endpoint at a full UrlConfig address; newVersion travels as the text true or false.
     */
    suspend fun getFirmwareVersionOld(deviceType: String, currentVision: String?, lang: String?, newVersion: Boolean) =
        call(UrlConfig.getVersion, "deviceType" to deviceType, "currentVision" to currentVision, "lang" to lang,
            "newVersion" to newVersion) { updateInfo(it) }

    /**
     * The data field comes back as its raw string form, unparsed.
     */
    suspend fun getFallbackVersion(hardware: String?, fallbackVersion: String, lang: String?, newVersion: Boolean) =
        call(UrlConfig.BASE_URL + "getFallbackVersion", "hardware" to hardware, "fallbackVersion" to fallbackVersion, "lang" to lang,
            "newVersion" to newVersion) { it.getString("data") }

    suspend fun getFallbackVersionOld(deviceType: String, currentVision: String, lang: String?, newVersion: Boolean) =
        call(UrlConfig.getPreVersion, "deviceType" to deviceType, "currentVision" to currentVision, "lang" to lang,
            "newVersion" to newVersion) { it.getString("data") }

    /**
     * POST: fastjson serializes req as the whole body; data is returned untyped.
     */
    suspend fun uploadHitchRecord(req: HitchRecordReq) = call(UrlConfig.BASE_URL + "uploadHitchRecord", body = req) { it["data"] }

    suspend fun checkHitch(productSn: String, deviceId: String) =
        call(UrlConfig.BASE_URL + "checkHitch", "productSn" to productSn, "deviceId" to deviceId) {
            // data is re-parsed from its string form; SupportNonPublicField lets fastjson fill
            // non-public fields.
            JSON.parseObject(it.getString("data"), HitchFixModel::class.java, Feature.SupportNonPublicField)
        }

    /**
     * POSTs the one-key JSON object {"id": id}.
     */
    suspend fun fixHitch(id: String) = call(UrlConfig.BASE_URL + "fixHitch", body = mapOf("id" to id)) { it["data"] }

    suspend fun getAppHelp(lang: String) = call(UrlConfig.BASE_URL + "getAppHelp", "lang" to lang) { it.getString("data") }

    suspend fun getQuestion(deviceType: String) = call(UrlConfig.BASE_URL + "getQuestion", "deviceType" to deviceType) { it.getString("data") }

    /**
     * Null when data is missing. deviceType values are stringified, so {"k": 1} gives {"k": "1"}.
     * A missing deviceType gives an empty map, and a missing newVersion reads false.
     */
    private fun updateInfo(answer: JSONObject) = answer.getJSONObject("data")?.run {
        UpdateInfoModel(
            getString("version"), getJSONObject("deviceType")?.mapValues { "${it.value}" } ?: emptyMap(), getBooleanValue("newVersion"),
            getString("updateContent"), getString("enUpdateContent"), getString("spainUpdateContent"), getString("italianUpdateContent"),
            getString("portugueseUpdateContent"), getString("germanyUpdateContent"), getString("franceUpdateContent"), getString("upgradePackage")
        )
    }

    /** GET [url] with [query] (nulls left out), or POST [body] as JSON; [data] reads the answer's data. */
    private suspend fun <T> call(url: String, vararg query: Pair<String, Any?>, body: Any? = null, data: (JSONObject) -> T) =
        withContext(Dispatchers.IO) {
            val target = HttpUrl.get(url).newBuilder()
            // For example ("lang" to null, "deviceType" to "x") yields only ?deviceType=x, with
            // OkHttp encoding the value.
            query.forEach { (name, value) -> if (value != null) target.addQueryParameter(name, value.toString()) }
            val request = Request.Builder().url(target.build())
            // The builder defaults to GET; a body switches it to POST while any query stays on the
            // URL.
            if (body != null) request.post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), JSON.toJSONString(body)))
            // execute blocks the thread; use closes the response even when parsing or data throws.
            client.newCall(request.build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $url")
                val answer = JSON.parseObject(response.body()!!.string())
                // code and msg are read as strings, so a numeric 200 becomes "200".
                Resp(data(answer), answer.getString("code"), answer.getString("msg"))
            }
        }

    companion object {
        val shared = Api()
    }
}
