/*
 * Renders a city scene's home page in Compose on top of CcmHomeViewModel. A floating back-to-top
 * bar is layered over a scrolling column that holds a banner spacer, the native card, a Lynx card
 * and insurance tips. ContentView owns the ScrollState that both children share. CcmHomeCardBar
 * turns the scroll position and the measured card height into a back-to-top alpha, which it writes
 * into the view model. CcmHomeFloatBar reads that state back to fade and collapse the bar. The
 * view model's action flow drives scroll-to-top, a back press closes a loaded switch-card dialog,
 * and an account switch saves the repository's city, scene and traffic id to a per-user cache.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.android.ttcjpaysdk.kmp.base.account.CJAccount
import com.android.ttcjpaysdk.kmp.common.utils.dpToPx
import com.android.ttcjpaysdk.kmp.common.view.insurance.CJInsuranceTipsView
import com.android.ttcjpaysdk.kmp.common.view.lynx.CJLynxCardViewEventHandler
import com.android.ttcjpaysdk.kmp.common.view.lynx.CJLynxCardViewParams
import com.android.ttcjpaysdk.kmp.common.view.lynx.CJLynxCardView
import com.android.ttcjpaysdk.kmp.common.view.lynx.KmpCJLynxCardViewConfig
import com.android.ttcjpaysdk.kmp.transport.transport_impl.log.TransportLogger
import com.android.ttcjpaysdk.kmp.transport.transport_impl.storage.TransportUserKvStore
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.base.page.CJTransportBizHomePage
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.base.page.model.BannerViewUiState
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.card.activate.CcmActivateCardView
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.card.main.CcmMainCardView
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.component.CcmSwitchCardButton
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.component.CcmSwitchCardDialog
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.component.CcmSwitchCardDialogUiState
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.context.CcmBizCache
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.event.CcmEventClient
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.data.HomeDataRepository
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.data.interfaces.IHomeDataRepository
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.ui.CcmBackToTopView
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.ui.CcmBottomLynxSkeleton
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.CcmHomeViewModel
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.state.BackToTopViewUiState
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.state.LynxCardUiState
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.state.NativeCardUiState
import com.android.ttcjpaysdk.kmp.transport.trip_api.ITripMultiBizContainerBridge
import com.android.ttcjpaysdk.kmp.transport.trip_api.basic.backpress.BackPressHandler
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CitySceneInfo

import kotlin.ranges.coerceIn

/**
 * Home page bound to CcmHomeViewModel; it reuses the scene info and bridge given to the base page
 * to build its own data repository.
 */
class CcmHomePage(
    info: CitySceneInfo,
    bridge: ITripMultiBizContainerBridge
) : CJTransportBizHomePage<CcmHomeViewModel>(info, bridge) {

    companion object

    /**
     * Built once per page from the bridge and passed to the event client and to every card view,
     * so they all read and write the same repository instance.
     */
    val dataRepository: IHomeDataRepository = HomeDataRepository(bridge)

    /**
     * Wraps the same repository as the cards, so events it sends see the page's current city,
     * scene and traffic id.
     */
    val ccmEventClient = CcmEventClient(dataRepository)

    override fun onSwitchAccountFinish() {
        super.onSwitchAccountFinish()
        TransportLogger.info("CcmHomePage", "onSwitchAccountFinish")
        // The store is keyed by the uid that CJAccount returns after super has run, and it saves
        // the repository's current city code, biz scene and traffic id into it.
        CcmBizCache(TransportUserKvStore(CJAccount.getCurrentUid())).save(
            dataRepository.cityCode,
            dataRepository.bizScene,
            dataRepository.trafficId
        )
    }

    @Composable
    override fun BindPageSideEffect(viewModel: CcmHomeViewModel) {
        // Collected with the lifecycle so the back handler below always branches on the dialog's
        // latest state.
        val overlayUiState = viewModel.switchCardDialogUiState.collectAsStateWithLifecycle()

        // Enabling comes from the base page's backPressEnabled. When the dialog is DidLoad, a back
        // press resets it to Init, which the overlay renders as closed. In the Init state the
        // press is consumed with no effect.
        BackPressHandler(isEnable = backPressEnabled.value,
            onBack = { _ ->
            when (overlayUiState.value) {
                is CcmSwitchCardDialogUiState.DidLoad -> {
                    viewModel.switchCardDialogUiState.value = CcmSwitchCardDialogUiState.Init
                }

                CcmSwitchCardDialogUiState.Init -> {}
            }
        })

        // Keyed on Unit, so it logs once each time this side effect enters composition, not on
        // every recomposition.
        LaunchedEffect(Unit) {
            TransportLogger.info("CcmHomeViewModel", "onLaunchedEffect")
        }
    }

    @Composable
    override fun ContentView(modifier: Modifier, viewModel: CcmHomeViewModel) {
        // Hoisted here so the scroll-to-top collector below and CcmHomeCardBar drive the same
        // scroll position.
        val scrollState = rememberScrollState()

        val actionFlow = viewModel.actionEventFlow
        // Restarts only if the flow or scroll state instance changes. Only ScrollToTop events act,
        // animating back to offset 0 over 500 ms, and every other action event is ignored.
        LaunchedEffect(actionFlow, scrollState) {
            viewModel.actionEventFlow.collect {
                if (it is CcmHomeViewModel.CcmHomeActionEvent.ScrollToTop) {
                    scrollState.animateScrollTo(
                        value = 0,
                        animationSpec = tween(durationMillis = 500)
                    )
                }
            }
        }

        // Both children are placed at the box's top-start, so the float bar (zIndex 1) is drawn
        // over the top of the scrolling card bar (zIndex 0) instead of pushing it down.
        BoxWithConstraints(
            modifier = modifier
                .padding(top = 8.dp)
                .fillMaxSize()
        ) {
            CcmHomeFloatBar(
                modifier = Modifier
                    .fillMaxWidth()
                    .zIndex(1f),
                model = viewModel
            )

            CcmHomeCardBar(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp)
                    .zIndex(0f),
                viewModel = viewModel,
                scrollState = scrollState
            )
        }
    }

    @Composable
    override fun OverlayContent(modifier: Modifier, model: CcmHomeViewModel) {
        // The dialog shows whatever state the model currently holds, and its listener reports back
        // to the model, which changes that state.
        CcmSwitchCardDialog(
            modifier = modifier,
            uiState = model.switchCardDialogUiState.collectAsStateWithLifecycle().value,
            eventListener = model.onSwitchCardDialogEventListener
        )
    }

    @Composable
    fun CcmHomeFloatBar(modifier: Modifier = Modifier, model: CcmHomeViewModel) {
        val bannerViewUiState = model.bannerViewUiState.collectAsStateWithLifecycle()

        val backToTopViewUiState = model.backToTopViewUiState.collectAsStateWithLifecycle().value

        // None and LoadFailed emit no composable, so the float bar then takes no space at all.
        when (backToTopViewUiState) {
            BackToTopViewUiState.None,
            BackToTopViewUiState.LoadFailed -> {
                // 不显示
            }

            is BackToTopViewUiState.DidLoad -> {
                val bindViewData = backToTopViewUiState
                // The alpha is clamped so that values written outside 0 to 1 cannot reach
                // graphicsLayer or the zero-height check.
                val finalAlpha = bindViewData.alpha.coerceIn(0f, 1f)
                // 执行透明度动画
                val animatedAlpha by animateFloatAsState(targetValue = finalAlpha)

                // Remembered per target alpha. A target of 0 reports zero height, so the bar stops
                // covering the cards. This keys on the target, not the animated value, so the
                // height collapses as soon as the target reaches 0.
                val placement = remember<MeasureScope.(Measurable, Constraints) -> MeasureResult>(finalAlpha) {
                    { measurable, constraints ->
                        val placeable = measurable.measure(constraints)
                        // 完全透明时不占用高度
                        if (finalAlpha <= 0f) {
                            layout(placeable.width, 0) {}
                        } else {
                            layout(placeable.width, placeable.height) {
                                placeable.place(0, 0)
                            }
                        }
                    }
                }

                // The background gradient runs from the banner's background colour at the top to
                // the same colour fully transparent at the bottom, blending the bar into the
                // content beneath.
                CcmBackToTopView(
                    modifier = modifier
                        .fillMaxWidth()
                        .graphicsLayer(alpha = animatedAlpha)
                        .layout(placement)
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(
                                    Color(bannerViewUiState.value.backgroundColor()),
                                    Color(bannerViewUiState.value.backgroundColor()).copy(alpha = 0f)
                                )
                            )
                        ),
                    realData = bindViewData.realData,
                    closeData = bindViewData.closeData,
                    eventListener = model.onBackToTopViewEventListener
                )
            }
        }
    }

    @Composable
    fun CcmHomeCardBar(
        modifier: Modifier = Modifier,
        viewModel: CcmHomeViewModel,
        scrollState: ScrollState
    ) {
        val bannerViewUiState = viewModel.bannerViewUiState.collectAsStateWithLifecycle()
        val nativeCardUiState = viewModel.nativeCardUiState.collectAsStateWithLifecycle()
        val lynxCardUiState = viewModel.lynxCardUiState.collectAsStateWithLifecycle()
        val switchCardButtonUiState = viewModel.switchCardButtonUiState.collectAsStateWithLifecycle()
        // Remembered per view model so the activate card always receives the same flow instance
        // across recompositions.
        val actionFlow = remember(viewModel) { viewModel.actionEventFlow }

        // Only Banner and Skeleton reserve 72 dp. Any other banner state collapses the spacer to 0
        // and pulls the card up to the top.
        val bannerHeight =
            if (
                (bannerViewUiState.value is BannerViewUiState.Banner) ||
                (bannerViewUiState.value is BannerViewUiState.Skeleton)
            ) {
                72.dp
            } else {
                0.dp
            }
        val minSpaceHeight = 30.dp

        // The alpha ramp runs over 30 dp of scroll, converted to pixels so it can be compared with
        // scrollState.value.
        val backToTopViewAnimationRangePx = dpToPx(minSpaceHeight)
        val spacerCardHeightPx = dpToPx(bannerHeight)

        // Set by the card box's onSizeChanged. The collector reads it only when a new scroll value
        // arrives, so a height change alone does not recompute the alpha.
        var nativeCardHeightPx by remember { mutableIntStateOf(0) }
        // Only the scroll value is observed. spacerCardHeightPx is captured when the effect
        // starts, so a banner height change takes effect only after the effect restarts.
        LaunchedEffect(viewModel, scrollState) {
            snapshotFlow { scrollState.value }
                .collect { currentScroll ->
                    val currentOffset = currentScroll.toFloat()
                    val total =
                        spacerCardHeightPx + nativeCardHeightPx
                    // Reads the view model's mutable state directly rather than the collected
                    // value, so each emission builds on the newest alpha.
                    val launchedViewState = viewModel.mutableBackToTopViewUiState.value
                    if (launchedViewState is BackToTopViewUiState.DidLoad) {
                        //不是该FF不生效
                        if (launchedViewState != null &&
                            viewModel.experimentSettings.backToTopViewVersion() == "V1" &&
                            !viewModel.experimentSettings.isBackToTopViewDisabled()
                        ) {
                            // 无法计算比例时重置为透明
                            if ((total <= 0f) ||
                                (backToTopViewAnimationRangePx <= 0f)
                            ) {
                                if (launchedViewState.alpha != 0f) {
                                    viewModel.mutableBackToTopViewUiState.value = BackToTopViewUiState.DidLoad.withAlpha(
                                        launchedViewState,
                                        0f
                                    )
                                }
                            } else {
                                // Example: total 500 px, range 90 px. Scrolling to 410 gives an
                                // offset of -90 and alpha 0. Scrolling to 455 gives -45 and alpha
                                // 0.5. At 500 or beyond the alpha is 1. The bar therefore fades in
                                // over the last range pixels before the card's bottom edge reaches
                                // the top.
                                val scrollOffset = currentOffset - total
                                val finalAlpha =
                                    ((scrollOffset + backToTopViewAnimationRangePx) / backToTopViewAnimationRangePx).coerceIn(
                                        0f,
                                        1f
                                    )
                                // Written on every emission, even if the alpha is unchanged.
                                // withAlpha keeps the rest of the loaded data and replaces only
                                // the alpha.
                                viewModel.mutableBackToTopViewUiState.value = BackToTopViewUiState.DidLoad.withAlpha(
                                    launchedViewState,
                                    finalAlpha
                                )
                            }
                        }
                    }
                }
        }

        Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 占位区域使背景不被浮层遮挡
            val interactionSource = remember { MutableInteractionSource() }
            // Clicking the spacer acts only while the banner is loaded. It passes the first
            // banner's schema to bannerOpener, and nothing happens when bannerOpener is null. The
            // first() call needs a non-empty bannerInfos list.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(bannerHeight)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = {
                            if (bannerViewUiState.value is BannerViewUiState.Banner) {
                                viewModel.bannerOpener?.invoke(
                                    (bannerViewUiState.value as BannerViewUiState.Banner).bannerViewData.bannerInfos.first().schema
                                )
                            }
                        },
                    )
            )

            // In Init no card box is composed, so nativeCardHeightPx keeps its last value, which
            // is 0 before any card has been shown.
            when (nativeCardUiState.value) {
                NativeCardUiState.Init -> {

                }

                is NativeCardUiState.TrafficCardLoaded,
                is NativeCardUiState.TrafficCardDetailLoaded -> {
                    // Both loaded variants carry a nullable card, so cardNo and cardStatus may
                    // both be null and are handled alike below.
                    val (cardNo, cardStatus) = when (nativeCardUiState.value) {
                        is NativeCardUiState.TrafficCardLoaded -> {
                            (nativeCardUiState.value as NativeCardUiState.TrafficCardLoaded).let {
                                it.data.trafficCard.let {
                                    Pair(it?.cardNo, it?.cardStatus)
                                }
                            }
                        }

                        else -> {
                            (nativeCardUiState.value as NativeCardUiState.TrafficCardDetailLoaded).let {
                                it.data.trafficCardDetail.let {
                                    Pair(it?.cardNo, it?.cardStatus)
                                }
                            }
                        }
                    }
                    // Keyed by card number, so switching to another card discards the remembered
                    // state of the previous card's views instead of reusing it.
                    key(cardNo) {
                        // The box wraps the card and the switch button together, and its measured
                        // height feeds the back-to-top alpha calculation.
                        Box(
                            modifier = Modifier.onSizeChanged { size ->
                                nativeCardHeightPx = size.height
                            },
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // Only the status UN_OPENED shows the activation view, which alone
                            // also receives the action flow. Any other status, including null,
                            // shows the main card.
                            if ("UN_OPENED" == cardStatus) {
                                CcmActivateCardView(
                                    pageLifecycle,
                                    viewModel.nativeCardUiState,
                                    dataRepository,
                                    viewModel,
                                    ccmEventClient,
                                    actionFlow
                                ).Content()
                            } else {
                                CcmMainCardView(
                                    pageLifecycle,
                                    viewModel.nativeCardUiState,
                                    dataRepository,
                                    viewModel,
                                    ccmEventClient
                                ).Content()
                            }

                            // Drawn after the card in the same box, so it sits on top of the card
                            // at the top-end corner.
                            CcmSwitchCardButton(
                                modifier = Modifier.align(Alignment.TopEnd),
                                uiState = switchCardButtonUiState.value,
                                eventListener = viewModel.onSwitchCardButtonEventListener
                            )
                        }
                    }
                }
            }

            // LYNX 卡片
            when (lynxCardUiState.value) {
                LynxCardUiState.Init -> {
                    // 不显示
                }

                is LynxCardUiState.OnlySkeleton -> {
                    // The negative offset pulls the skeleton 24 dp up over the card's bottom edge
                    // without changing the space measured for it. When showSkeleton is false,
                    // nothing is drawn.
                    val viewData = lynxCardUiState.value as LynxCardUiState.OnlySkeleton
                    // 上边距
                    val bottomMarginValue = 24.dp
                    if (viewData.skeletonUiState.showSkeleton) {
                        CcmBottomLynxSkeleton(
                            modifier = Modifier.offset(y = -bottomMarginValue),
                            placeHolderText = viewData.skeletonUiState.placeHolderText
                        )
                    }
                }

                is LynxCardUiState.DidLoad -> {
                    val data = lynxCardUiState.value as LynxCardUiState.DidLoad
                    // 上边距
                    val bottomMarginValue = 24.dp

                    // The two flags are opposites. While the skeleton shows, the Lynx card is
                    // composed at zero height with the skeleton drawn over it; otherwise the card
                    // shows at full height with no skeleton.
                    CcmBottomLynxCard(
                        modifier = Modifier.offset(y = -bottomMarginValue),
                        params = data.params,
                        handler = data.handler,
                        config = data.config,
                        canShowCard = !data.skeletonUiState.showSkeleton,
                        showPluginLogoBar = data.skeletonUiState.showSkeleton,
                        pluginPlaceHolderText = data.skeletonUiState.placeHolderText
                    )
                }
            }

            Spacer(modifier = Modifier.fillMaxWidth().weight(1f, true))

            // Kept last in the column, with 16 dp of bottom padding and drawn 8 dp higher than its
            // laid-out position.
            CJInsuranceTipsView(
                Modifier
                    .padding(bottom = 16.dp)
                    .wrapContentSize()
                    .offset(y = -8.dp)
            )
        }
    }

    @Composable
    fun CcmBottomLynxCard(
        modifier: Modifier = Modifier,
        params: CJLynxCardViewParams,
        handler: CJLynxCardViewEventHandler,
        config: KmpCJLynxCardViewConfig,
        canShowCard: Boolean = true,
        showPluginLogoBar: Boolean = false,
        pluginPlaceHolderText: String = ""
    ) {
        // Keyed by params, so new params rebuild the Lynx card view rather than updating the
        // existing one.
        key(params) {
            Box(
                modifier = modifier
                    .fillMaxWidth()
                    .background(Color.Transparent),
                contentAlignment = Alignment.TopStart
            ) {
                // When canShowCard is false, the card stays composed but is forced to zero height
                // instead of being removed from the tree.
                val bodyModifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (canShowCard) {
                            Modifier
                        } else {
                            Modifier.height(0.dp)
                        }
                    )
                    .background(Color.Transparent)
                CJLynxCardView(
                    modifier = bodyModifier,
                    params = params,
                    handler = handler,
                    config = config
                )

                // Drawn in the same box at top-start, so the skeleton sits where the zero-height
                // card would be.
                if (showPluginLogoBar) {
                    CcmBottomLynxSkeleton(
                        placeHolderText = pluginPlaceHolderText,
                    )
                }
            }
        }
    }
}
