/*
 * Downloads a city banner image, puts it in the home UI state and matches the title bar to the
 * banner's theme. The state update comes first, then the title text colour and title bar theme,
 * then a banner-show report. All of this runs in one coroutine, so it happens in that order.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel

import androidx.lifecycle.viewModelScope
import com.android.ttcjpaysdk.kmp.outer_common.utils.getVersion
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.HomePageViewModel.Companion.isDarkTheme
import com.android.ttcjpaysdk.kmp.outer_common.utils.url2ImageBitmap
import com.android.ttcjpaysdk.kmp.transport.transport_impl.event.TransportEvent
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomeCityBannerDisplayType
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomeCityBannerUiState
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CityBannerInfo
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 加载城市 Banner 图片并刷新首页展示
 */
fun HomePageViewModel.updateCityBanner(
    url: String,
    cityBannerInfo: CityBannerInfo
) {
    viewModelScope.launch {
        // If loading gives a null bitmap, the coroutine stops here and the state, title and report
        // are left untouched.
        val bitmap = url.url2ImageBitmap() ?: return@launch
        val bitmapVersion = bitmap.getVersion() ?: 0
        val isDarkTheme = isDarkTheme(cityBannerInfo.theme)
        // update swaps in the new banner atomically and keeps every other field of the state.
        mutableUiState.update {
            it.copy(
                cityBanner = HomeCityBannerUiState(
                    type = HomeCityBannerDisplayType.Banner(
                        imageBitmap = bitmap,
                        imageClick = cityBannerInfo.click,
                        imageVersion = bitmapVersion
                    )
                )
            )
        }
        updateTitleText(if (isDarkTheme) "#000000" else "#FFFFFF")
        updateTitleBarTheme(isDarkTheme)
        // entrance_type falls back to an empty string when pageParams is null.
        TransportEvent.reportBannerShow(pageParams?.entrance_type ?: "", "", "", "", "")
    }
}
