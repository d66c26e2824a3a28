/*
 * Declares the host interface that the transport home view-model calls for launch data, page
 * control and event tracking, and adds the small persistence stack beneath it. TransportKvStorage
 * reads and writes strings in a private SharedPreferences file of the host application context.
 * TransportBizCache turns cached city data into JSON through that storage, under one key per city.
 * A read that finds no text, empty text or text that fails to decode gives null instead of
 * throwing.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home

import android.content.Context
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.kmp.common.utils.CJJsonUtils
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.model.CityBizInfo
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.RecommendCityCallback
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CityInfo
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.TripContainerLaunchParams
import kotlinx.serialization.json.JsonElement

/** What the transport home page's host (the container Activity) offers its view-model. */
interface ITransportContainerBridge {
    fun bizCache(): TransportBizCache
    fun launchTimestamp(): Long
    fun isRelaunch(): Boolean
    fun identity(): String
    fun closePage()
    fun source(): String
    fun launchParams(): TripContainerLaunchParams?
    fun showRecommendCityDialog(cityName: String, callback: RecommendCityCallback)
    fun setStatusBarColor(statusBarColor: String)
    fun setProgress(progress: Float?)
    fun setLoadingVisible(visible: Boolean)
    fun setTransparentTitleBar(transparent: Boolean)
    fun setBackGestureEnabled(enabled: Boolean)
    fun trackEvent(
        eventName: String, eventCode: String, eventType: String, detail: String, trackType: String,
        msg: String?, extra: Map<String, JsonElement>?, isImmediate: Boolean,
    )
    fun setLaunchTime(launchTime: Long)
}

/** A key-value store of the app's shared preferences file [name]. */
class TransportKvStorage(private val name: String) {
    /**
     * The preferences are looked up again on every call from CJPayHostInfo.applicationContext, so
     * the storage holds no Context of its own.
     */
    private fun prefs() = (CJPayHostInfo.applicationContext as Context).getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * A missing key gives null.
     */
    fun getString(key: String, encrypt: Boolean): String? = prefs().getString(key, null)

    fun putString(key: String, value: String, encrypt: Boolean) {
        // apply writes in the background and reports no failure to the caller.
        prefs().edit().putString(key, value).apply()
    }
}

/** The transport business cache: the last city and the city_biz_list answer per city. */
class TransportBizCache(val storage: TransportKvStorage) {
    fun getLastCityInfo(): CityInfo? = decode(storage.getString("last_city_info", false))

    /**
     * Each city has its own key; for example, code "x" is stored under "city_biz_info_x", and
     * putCityBizInfo writes the same key.
     */
    fun getCityBizInfo(cityCode: String): CityBizInfo? = decode(storage.getString("city_biz_info_$cityCode", false))

    fun putCityBizInfo(cityCode: String, cityBizInfo: CityBizInfo) {
        storage.putString("city_biz_info_$cityCode", CJJsonUtils.getJson().encodeToString(CityBizInfo.serializer(), cityBizInfo), false)
    }

    fun saveLastCityCode(cityCode: String) {
        storage.putString("last_city_code", cityCode, false)
    }

    /**
     * Empty text and text that does not decode as T both give null, so a corrupt entry reads the
     * same as a missing one.
     */
    private inline fun <reified T> decode(text: String?): T? =
        text?.takeIf { it.isNotEmpty() }?.let { runCatching { CJJsonUtils.getJson().decodeFromString<T>(it) }.getOrNull() }
}
