/*
 * Holds city data for the whole process in a singleton whose fields are all @Volatile, so a write
 * on one thread is seen by readers on other threads. A registry keyed by request id carries a city
 * picker's answer back to whoever opened the picker. updateCityData writes its four fields one
 * after another, so a reader that runs between the writes may see old and new values mixed.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.city

import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CityInfo
import java.util.concurrent.ConcurrentHashMap

/** The city data of the last city_biz_list answer, shared by the home page and the city picker. */
object CityDataManager {
    @Volatile
    var currentCity: CityInfo? = null
    @Volatile
    var cityList: List<CityInfo> = emptyList()
    @Volatile
    var recommendCity: CityInfo? = null
    @Volatile
    var extraCities: List<CityInfo> = emptyList()

    fun updateCityData(cityList: List<CityInfo>, currentCity: CityInfo?, recommendCity: CityInfo?, extraCities: List<CityInfo>?) {
        this.cityList = cityList
        this.currentCity = currentCity
        this.recommendCity = recommendCity
        // A null extraCities is stored as an empty list, so this field is never null.
        this.extraCities = extraCities.orEmpty()
    }
}

/** A city picker's answer: the city chosen, or null when it was closed without a choice. */
fun interface ICityPickerResultCallback {
    fun onResult(city: CityInfo?)
}

/** Callbacks waiting for a city picker, keyed by the request id the picker route carries. */
object CityPickerResultRegistry {
    /**
     * A concurrent map, so registering a callback and delivering to it may run on different
     * threads.
     */
    val callbacks = ConcurrentHashMap<String, ICityPickerResultCallback>()

    /** Hands [city] to the callback of [requestId] once and forgets it. */
    fun deliver(requestId: String, city: CityInfo?) {
        // remove hands back the callback only once, so a second delivery or an unknown id does
        // nothing.
        callbacks.remove(requestId)?.onResult(city)
    }
}

/** The route of the city picker page. */
data class CityPickerRoute(val requestId: String)
