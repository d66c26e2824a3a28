/*
 * Connects the home page's dialogs, its city picker and its error screen back to
 * HomePageViewModel. Every path that changes the city ends in switchCity, which records the city
 * in CityDataManager, saves it and starts a fresh query. The small callback classes hold the
 * view-model and pass the user's answer on to it. updateTitleText edits the shared ui state flow
 * atomically.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel

import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.city.CityDataManager
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomeTitleBarUiState
import kotlinx.coroutines.flow.update
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.city.ICityPickerResultCallback
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CityBannerInfo
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CityInfo

/** Shows [city] on the page and queries its businesses as a fresh load. */
internal fun HomePageViewModel.switchCity(city: CityInfo) {
    // A city without a code is ignored, since both the save and the query are keyed on the code.
    val code = city.code ?: return
    CityDataManager.currentCity = city
    // A missing name is saved as an empty string.
    saveCityInfo(cityCode = code, cityName = city.name ?: "")
    queryCityBizList(cityCode = code, isSync = true)
}

/** The city picker's answer: a chosen city other than the current one is switched to. */
class CityPickerResultCallback(private val viewModel: HomePageViewModel) : ICityPickerResultCallback {
    override fun onResult(city: CityInfo?) {
        // Returns early for a closed picker (null city), for a city with no code and for the
        // current city, so choosing the current city again starts no query; past this check city
        // is non-null, so the !! holds.
        if (city?.code.isNullOrEmpty() || city?.code == CityDataManager.currentCity?.code) return
        viewModel.switchCity(city!!)
    }
}

/** The retry button of a failed query: queries the same city again. */
class QueryErrorRetryAction(private val viewModel: HomePageViewModel, private val cityCode: String) {
    /**
     * cityCode is fixed when the action is built, so a retry queries the city that failed even if
     * the current city has changed since.
     */
    fun retry() = viewModel.queryCityBizList(cityCode = cityCode, isSync = true)
}

/** The recommend-city dialog's answer: switch to the recommended city, or stay. */
class RecommendCityCallback(private val viewModel: HomePageViewModel, private val recommend: CityInfo) {
    fun onSwitch() = viewModel.switchCity(recommend)

    fun onNoSwitch() {}
}

/** Loads the top banner of [url] into the page. */
fun loadCityBanner(url: String, viewModel: HomePageViewModel, banner: CityBannerInfo) {
    viewModel.updateCityBanner(url, banner)
}

/** Sets the colour ("#RRGGBB") of the title text. */
internal fun HomePageViewModel.updateTitleText(color: String) {
    // update reruns the lambda if the state changes at the same time; it keeps the other title bar
    // configs and replaces only titleColor.
    mutableUiState.update { it.copy(titleBar = HomeTitleBarUiState(it.titleBar.configs.copy(titleColor = color))) }
}
