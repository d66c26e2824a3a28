/*
 * Describes the home page's input, the state it renders and its events. HomePageUiState bundles
 * one sub-state per area: main content, title bar, tabs and city banner. The tab and banner parts
 * default to hidden, so a new state needs only the main content and the title bar. HomePageUiEvent
 * carries user actions into the view-model, and HomePageActionEvent carries page-level commands
 * out of it.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model

import androidx.compose.ui.graphics.ImageBitmap
import com.android.ttcjpaysdk.kmp.transport.transport_impl.components.titlebar.TitleBarConfigs
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.QueryErrorRetryAction
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CityScene

/** The home page's input. */
data class HomePageParams(
    val pageId: String,
    val pageSource: String? = null,
    val cityCode: String = "",
    val cityName: String = "",
    val allowCityUpdate: Boolean? = null,
    val source: String? = null,
    val entrance_type: String? = null,
    val isRelaunch: Boolean? = null,
)

/**
 * None shows nothing, Default a bundled resource, Skeleton a loading placeholder, and Banner the
 * loaded image.
 */
sealed class HomeCityBannerDisplayType {
    object None : HomeCityBannerDisplayType()
    data class Default(val resId: Int) : HomeCityBannerDisplayType()
    data class Skeleton(val isBlack: Boolean, val backgroundColor: Int) : HomeCityBannerDisplayType()
    /**
     * Equality includes imageVersion, so the same bitmap and click with a new version counts as a
     * new state.
     */
    data class Banner(val imageBitmap: ImageBitmap, val imageClick: String, val imageVersion: Int) : HomeCityBannerDisplayType() {
        /** The schema a click opens. */
        val schema: String get() = imageClick
    }
}

data class HomeCityBannerUiState(val type: HomeCityBannerDisplayType = HomeCityBannerDisplayType.None)

enum class QueryErrorType { NETWORK_ERROR, SYSTEM_ERROR, NO_SERVICE_ERROR }

sealed class HomeMainContentDisplayType {
    object InitLoading : HomeMainContentDisplayType()
    object Content : HomeMainContentDisplayType()
    /**
     * retryAction is null when the error offers no retry; cityName defaults to an empty string.
     */
    data class QueryError(
        val errorType: QueryErrorType,
        val retryAction: QueryErrorRetryAction? = null,
        val cityName: String = "",
    ) : HomeMainContentDisplayType()
}

data class HomeMainContentUiState(val displayType: HomeMainContentDisplayType)

data class HomeTitleBarUiState(val configs: TitleBarConfigs)

enum class HomeTabBarDisplayType { None, Embedded, Standalone }

/**
 * By default there is no tab bar and no scenes, the version is "V0" and the first tab is selected;
 * isFromCache marks scenes that were read from the cache.
 */
data class HomeTabsUiState(
    val displayType: HomeTabBarDisplayType = HomeTabBarDisplayType.None,
    val scenes: List<CityScene> = emptyList(),
    val version: String = "V0",
    val selectedIndex: Int = 0,
    val isFromCache: Boolean = false,
)

data class HomePageUiState(
    val main: HomeMainContentUiState,
    val titleBar: HomeTitleBarUiState,
    val tabs: HomeTabsUiState = HomeTabsUiState(),
    val cityBanner: HomeCityBannerUiState = HomeCityBannerUiState(),
)

/**
 * TabSelected, TabChanged and TabDisplayed each carry the index of the tab they concern.
 */
sealed class HomePageUiEvent {
    data class TabSelected(val index: Int) : HomePageUiEvent()
    data class TabChanged(val index: Int) : HomePageUiEvent()
    data class TabDisplayed(val index: Int) : HomePageUiEvent()
    object RightActionClicked : HomePageUiEvent()
    object BannerClicked : HomePageUiEvent()
}

sealed class HomePageActionEvent {
    object Finish : HomePageActionEvent()
    object CloseSelf : HomePageActionEvent()
}
