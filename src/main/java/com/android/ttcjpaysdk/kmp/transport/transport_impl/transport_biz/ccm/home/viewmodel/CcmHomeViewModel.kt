/*
 * Drives the ride-code home page. Construction calls load, which shows a Lynx skeleton and queries
 * the entry. From the answer it picks one traffic, and show fills the native card, back-to-top and
 * Lynx card states. The last traffic list and the repository's trafficId are shared: the
 * switch-card button and dialog read them, and show writes trafficId so reloads keep the chosen
 * traffic.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel

import androidx.lifecycle.viewModelScope
import com.android.ttcjpaysdk.kmp.base.settings.CJSettings
import com.android.ttcjpaysdk.kmp.common.lynx.CJLynxService
import com.android.ttcjpaysdk.kmp.common.view.lynx.CJLynxCardViewEventHandler
import com.android.ttcjpaysdk.kmp.common.view.lynx.CJLynxCardViewParams
import com.android.ttcjpaysdk.kmp.common.view.lynx.KmpCJLynxCardViewConfig
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.base.page.model.BannerInfo
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.base.page.model.BannerViewData
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.base.page.model.BannerViewUiState
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.component.CcmSwitchCardButtonEventListener
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.component.CcmSwitchCardButtonUiState
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.component.CcmSwitchCardDialogEventListener
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.component.CcmSwitchCardDialogUiState
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.data.interfaces.IHomeDataRepository
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.ui.CcmBackToTopViewEventListener
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.state.BackToTopData
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.state.BackToTopViewUiState
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.state.LynxCardUiState
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.state.NativeCardUiState
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.state.SkeletonUiState
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.state.TrafficCard
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.state.TrafficCardData
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.state.TrafficCardDetailData
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo
import com.bytedance.kmp.klay.vm.KlayViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The ride-code home page's view-model: loads the city's ride-code entry (scene "10801") and shows
 * the chosen traffic's card (the repository's traffic, else the city's first), its Lynx card and the
 * switch-card button while the city has several traffics.
 */
class CcmHomeViewModel(
    val dataRepository: IHomeDataRepository,
    banner: BannerViewUiState = BannerViewUiState.None,
    val bannerOpener: ((String) -> Unit)? = { CJLynxService.openSchema(it, null) }
) : KlayViewModel() {

    sealed class CcmHomeActionEvent {
        object ScrollToTop : CcmHomeActionEvent()
    }

    /** The experiment switches of the back-to-top bar, from the settings. */
    class ExperimentSettings {
        fun backToTopViewVersion(): String = CJSettings.get("ccm_back_to_top_view_version").ifEmpty { "V1" }
        /**
         * Only the exact value "1" disables the bar; any other value, empty included, leaves it
         * enabled.
         */
        fun isBackToTopViewDisabled(): Boolean = CJSettings.get("ccm_back_to_top_view_disabled") == "1"
    }

    val experimentSettings = ExperimentSettings()

    // No replay: an event emitted while nobody collects is dropped, and the one-slot buffer lets
    // emit return at once while a collector is still busy with the previous event.
    private val mutableActionEventFlow = MutableSharedFlow<CcmHomeActionEvent>(extraBufferCapacity = 1)
    val actionEventFlow: SharedFlow<CcmHomeActionEvent> = mutableActionEventFlow

    // Keeps the banner given to the constructor; the class holds no mutable handle to this flow,
    // so it never changes here.
    val bannerViewUiState: StateFlow<BannerViewUiState> = MutableStateFlow(banner)
    val nativeCardUiState = MutableStateFlow<NativeCardUiState>(NativeCardUiState.Init)
    val lynxCardUiState = MutableStateFlow<LynxCardUiState>(LynxCardUiState.Init)
    val switchCardButtonUiState = MutableStateFlow<CcmSwitchCardButtonUiState>(CcmSwitchCardButtonUiState.Hidden)
    // Set to DidLoad by the switch button, and back to Init when a card is picked or the dialog is
    // closed.
    val switchCardDialogUiState = MutableStateFlow<CcmSwitchCardDialogUiState>(CcmSwitchCardDialogUiState.Init)
    val mutableBackToTopViewUiState = MutableStateFlow<BackToTopViewUiState>(BackToTopViewUiState.None)
    val backToTopViewUiState: StateFlow<BackToTopViewUiState> = mutableBackToTopViewUiState

    // Traffics of the last entry answer; replaced on every answer, and empty after a failed or
    // empty one.
    private var traffics: List<EntryTrafficInfo> = emptyList()

    val onSwitchCardButtonEventListener = CcmSwitchCardButtonEventListener {
        // The dialog lists every traffic of the last answer and marks the one shown, whose id show
        // stored in the repository.
        switchCardDialogUiState.value = CcmSwitchCardDialogUiState.DidLoad(traffics.map { toCard(it) }, dataRepository.trafficId)
    }

    val onSwitchCardDialogEventListener = object : CcmSwitchCardDialogEventListener {
        override fun onSelect(card: TrafficCard) {
            // The dialog is closed first. The picked card is then looked up again by trafficId, so
            // if a reload replaced the list and the id is gone, nothing else changes.
            switchCardDialogUiState.value = CcmSwitchCardDialogUiState.Init
            traffics.firstOrNull { it.trafficId == card.trafficId }?.let { show(it) }
        }

        override fun onClose() {
            switchCardDialogUiState.value = CcmSwitchCardDialogUiState.Init
        }
    }

    val onBackToTopViewEventListener = object : CcmBackToTopViewEventListener {
        override fun onClick() {
            viewModelScope.launch { mutableActionEventFlow.emit(CcmHomeActionEvent.ScrollToTop) }
        }

        override fun onClose() {
            mutableBackToTopViewUiState.value = BackToTopViewUiState.None
        }
    }

    // Placed after all property initializers: load writes lynxCardUiState and reads traffics,
    // which would still be unset if this block ran before them.
    init {
        load()
    }

    fun load() {
        lynxCardUiState.value = LynxCardUiState.OnlySkeleton(SkeletonUiState(true, PLACEHOLDER))
        dataRepository.queryEntry { resp ->
            traffics = resp?.reqCityOpenInfo?.trafficList.orEmpty()
            // The current trafficId wins when the new list still has it, else the first traffic:
            // with traffics A and B, trafficId "B" gives B, while "" (none shown yet) or "C" gives
            // A.
            val traffic = traffics.firstOrNull { it.trafficId == dataRepository.trafficId } ?: traffics.firstOrNull()
            // Reached when the query failed or the city lists no traffics: both cards are reset
            // and the bar shows LoadFailed.
            if (traffic == null) {
                nativeCardUiState.value = NativeCardUiState.Init
                lynxCardUiState.value = LynxCardUiState.Init
                mutableBackToTopViewUiState.value = BackToTopViewUiState.LoadFailed
                return@queryEntry
            }
            // The button only appears with two or more traffics; a single traffic hides it.
            switchCardButtonUiState.value =
                if (traffics.size > 1) CcmSwitchCardButtonUiState.Show("切换卡片") else CcmSwitchCardButtonUiState.Hidden
            show(traffic)
        }
    }

    // A traffic with no card gets status UN_OPENED and a null card id.
    private fun toCard(t: EntryTrafficInfo) =
        TrafficCard(t.card?.cardId, t.card?.cardStatus ?: UN_OPENED, t.trafficId, t.trafficName)

    /** Shows [traffic]: a traffic with no card as a loaded traffic card, an opened card with its details. */
    private fun show(traffic: EntryTrafficInfo) {
        // Stored first so the switch dialog and the next load prefer this traffic.
        dataRepository.trafficId = traffic.trafficId
        val card = toCard(traffic)
        // No card means the traffic is not opened yet, giving the state the activate card reads; a
        // card gives the detail state.
        nativeCardUiState.value = if (traffic.card == null) {
            NativeCardUiState.TrafficCardLoaded(TrafficCardData(card))
        } else {
            NativeCardUiState.TrafficCardDetailLoaded(TrafficCardDetailData(card))
        }
        mutableBackToTopViewUiState.value =
            BackToTopViewUiState.DidLoad(0f, BackToTopData(traffic.trafficName), BackToTopData("关闭"))
        // Takes the first non-empty templateUrl over the lynxCards values in map order; a null or
        // empty map, or only empty URLs, gives null.
        val template = traffic.lynxCards?.values?.firstNotNullOfOrNull { it.templateUrl?.takeIf(String::isNotEmpty) }
        if (template == null) {
            // Without a template the skeleton set by load is cleared and no Lynx card is shown.
            lynxCardUiState.value = LynxCardUiState.Init
            return
        }
        val handler = object : CJLynxCardViewEventHandler {
            // Hides only the skeleton and keeps the params, and does nothing once the state is no
            // longer DidLoad.
            override fun onLoadSuccess() {
                (lynxCardUiState.value as? LynxCardUiState.DidLoad)?.let {
                    lynxCardUiState.value = it.copy(skeletonUiState = it.skeletonUiState.copy(showSkeleton = false))
                }
            }
        }
        // The data is a JSON object with the traffic id; for example, trafficId "T1" gives
        // {"traffic_id":"T1"}. The skeleton stays shown until the handler hears onLoadSuccess.
        lynxCardUiState.value = LynxCardUiState.DidLoad(
            CJLynxCardViewParams(template, "{\"traffic_id\":\"${traffic.trafficId}\"}"),
            handler, KmpCJLynxCardViewConfig(), SkeletonUiState(true, PLACEHOLDER)
        )
    }

    companion object {
        const val UN_OPENED = "UN_OPENED"
        private const val PLACEHOLDER = "乘车码服务加载中"
    }
}
