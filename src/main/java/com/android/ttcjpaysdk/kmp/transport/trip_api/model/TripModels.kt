/*
 * Defines the trip data shared across the transport module: cities, banners for a city or a scene,
 * tab bubbles and scenes. It also holds two plain types for a scene page's input and the
 * container's launch parameters. Every @Serializable field has a default, so absent JSON keys
 * decode to null or to an empty string instead of failing.
 */
package com.android.ttcjpaysdk.kmp.transport.trip_api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field is optional; switchCity ignores a city that has no code.
 */
@Serializable
data class CityInfo(
    @SerialName("code") val code: String? = null,
    @SerialName("name") val name: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("is_default") val isDefault: Boolean? = null,
)

/** The top banner of a city or scene: image url, "dark"/"light" theme and the schema a click opens. */
@Serializable
data class CityBannerInfo(
    @SerialName("url") val url: String = "",
    @SerialName("theme") val theme: String = "",
    @SerialName("click") val click: String = "",
)

/** A tab's bubble: its type, text and the put-event fields reported with it. */
@Serializable
data class CityRedLabel(
    @SerialName("bubble_type") val bubbleType: String? = null,
    @SerialName("bubble_msg") val bubbleMsg: String? = null,
    @SerialName("extra") val extra: Map<String, String>? = null,
)

/** One business scene (tab) of a city. */
@Serializable
data class CityScene(
    @SerialName("id") val id: String? = null,
    @SerialName("name") val name: String? = null,
    @SerialName("banner") val banner: CityBannerInfo? = null,
    @SerialName("red_label") val redLabel: CityRedLabel? = null,
    @SerialName("is_recommend") val isRecommend: Boolean? = null,
)

/** A scene page's input: the city and the scene it shows. */
data class CitySceneInfo(val city: CityInfo?, val scene: CityScene)

/** How the container was launched: the host's start time and its extra params (JSON text). */
data class TripContainerLaunchParams(val startTime: Long = 0, val extra: String? = null) {
    /**
     * Returns extra unchanged; it is null when the host passed none.
     */
    fun extraJson(): String? = extra
}
