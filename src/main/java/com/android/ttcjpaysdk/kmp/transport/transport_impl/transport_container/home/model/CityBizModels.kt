/*
 * Models the city_biz_list exchange and its cached form. QueryCityBizReq is the JSON request body,
 * QueryCityBizResp is the answer, and CityBizInfo is the part of it kept per city. The wire types
 * map their fields to snake_case keys with @SerialName. Every response field has a default, so
 * keys missing from the answer decode instead of failing.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.model

import com.android.ttcjpaysdk.kmp.transport.transport_impl.network.model.ToCBase
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CityBannerInfo
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CityInfo
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CityScene
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A city's businesses as cached per city: the city, its scenes, its banner and the page version. */
@Serializable
data class CityBizInfo(
    val cityInfo: CityInfo?,
    val scenes: List<CityScene>?,
    val banner: CityBannerInfo?,
    val version: String?,
) {
    companion object {
        /**
         * Keeps the cached city, scenes and version and takes only the new banner, which replaces
         * the old one even when it is null.
         */
        fun merge(cached: CityBizInfo, banner: CityBannerInfo?): CityBizInfo = cached.copy(banner = banner)
    }
}

/**
 * extra is optional text; base is the common request base sent with each query.
 */
@Serializable
data class QueryCityBizReq(
    @SerialName("source") val source: String,
    @SerialName("city_code") val cityCode: String,
    @SerialName("extra") val extra: String?,
    @SerialName("base") val base: ToCBase,
)

/**
 * errorCode defaults to an empty string, so an answer that has no code is never a success.
 */
@Serializable
data class QueryCityBizResp(
    @SerialName("code") val errorCode: String = "",
    @SerialName("msg") val errorMsg: String? = null,
    @SerialName("title") val title: String? = null,
    @SerialName("current_city") val currentCity: CityInfo? = null,
    @SerialName("city_list") val cityList: List<CityInfo>? = null,
    @SerialName("recommend_city") val recommendCity: CityInfo? = null,
    @SerialName("extra_cities") val extraCities: List<CityInfo>? = null,
    @SerialName("scenes") val scenes: List<CityScene>? = null,
    @SerialName("banner") val banner: CityBannerInfo? = null,
    @SerialName("mode") val mode: String? = null,
    @SerialName("scene_id") val sceneId: String? = null,
) {
    /**
     * An exact string comparison: any other code, the empty default included, counts as a failure.
     */
    fun isSuccess(): Boolean = errorCode == SUCCESS

    companion object {
        const val SUCCESS = "CN000000"
    }
}
