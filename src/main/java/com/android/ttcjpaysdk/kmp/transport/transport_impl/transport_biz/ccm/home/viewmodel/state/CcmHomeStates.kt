/*
 * Immutable UI states of the CCM home page, one sealed family per area: the native traffic card,
 * the back-to-top bar and the Lynx card below them. Each family starts in an Init or None object
 * and moves to a loaded variant that carries its data, so a renderer can switch over every case
 * with `when`. The card wrappers hold a nullable TrafficCard, so a loaded state may still have no
 * card to show.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.state

import com.android.ttcjpaysdk.kmp.common.view.lynx.CJLynxCardViewEventHandler
import com.android.ttcjpaysdk.kmp.common.view.lynx.CJLynxCardViewParams
import com.android.ttcjpaysdk.kmp.common.view.lynx.KmpCJLynxCardViewConfig

/** A traffic's card on the page: its number (null while not opened), status ("UN_OPENED" when not opened) and traffic. */
data class TrafficCard(val cardNo: String?, val cardStatus: String?, val trafficId: String, val trafficName: String)

/**
 * The TrafficCardLoaded case carries this wrapper; its card can still be null.
 */
data class TrafficCardData(val trafficCard: TrafficCard?)

data class TrafficCardDetailData(val trafficCardDetail: TrafficCard?)

/** The native card: a traffic with no card yet ([TrafficCardLoaded]) or an opened card's details. */
sealed class NativeCardUiState {
    object Init : NativeCardUiState()
    data class TrafficCardLoaded(val data: TrafficCardData) : NativeCardUiState()
    data class TrafficCardDetailLoaded(val data: TrafficCardDetailData) : NativeCardUiState()
}

/** The back-to-top bar's title ([realData]) and the text of its close button ([closeData]). */
data class BackToTopData(val title: String)

sealed class BackToTopViewUiState {
    object None : BackToTopViewUiState()
    object LoadFailed : BackToTopViewUiState()
    /**
     * Alpha sits beside the two texts, so fading the bar changes only this field and leaves the
     * loaded data as it is.
     */
    data class DidLoad(val alpha: Float, val realData: BackToTopData, val closeData: BackToTopData) : BackToTopViewUiState() {
        companion object {
            /**
             * Copies [state] with only alpha replaced; for example, DidLoad(1.0f, r, c) with 0.5f
             * gives DidLoad(0.5f, r, c).
             */
            fun withAlpha(state: DidLoad, alpha: Float) = state.copy(alpha = alpha)
        }
    }
}

/**
 * Whether the skeleton is shown, and the placeholder text it shows meanwhile.
 */
data class SkeletonUiState(val showSkeleton: Boolean, val placeHolderText: String)

/** The Lynx card under the native card: its skeleton while loading, then the card. */
sealed class LynxCardUiState {
    object Init : LynxCardUiState()
    data class OnlySkeleton(val skeletonUiState: SkeletonUiState) : LynxCardUiState()
    /**
     * The loaded state still carries a SkeletonUiState next to the card's params, handler and
     * config.
     */
    data class DidLoad(
        val params: CJLynxCardViewParams,
        val handler: CJLynxCardViewEventHandler,
        val config: KmpCJLynxCardViewConfig,
        val skeletonUiState: SkeletonUiState
    ) : LynxCardUiState()
}
