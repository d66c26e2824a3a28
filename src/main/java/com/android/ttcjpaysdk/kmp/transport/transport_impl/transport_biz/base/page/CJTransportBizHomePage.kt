/*
 * Base class for city-scene business pages hosted by the transport container. Subclasses supply
 * ContentView and may override the side-effect, overlay and account-switch hooks. The container
 * calls Content with the page's view-model, and Content runs the hooks in a fixed order.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.base.page

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.android.ttcjpaysdk.kmp.transport.trip_api.ITripMultiBizContainerBridge
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CitySceneInfo
import com.bytedance.kmp.klay.vm.KlayViewModel

/**
 * A business page of the transport container for one city scene: its side effects, its content and
 * an overlay drawn above the content.
 */
abstract class CJTransportBizHomePage<VM : KlayViewModel>(
    val info: CitySceneInfo,
    val bridge: ITripMultiBizContainerBridge
) {
    /** Whether the page takes back presses. */
    val backPressEnabled: MutableState<Boolean> = mutableStateOf(true)

    /** The lifecycle of the screen showing the page, set when it is composed. */
    lateinit var pageLifecycle: Lifecycle

    /** Called when the user's account changed while the page was shown. */
    open fun onSwitchAccountFinish() {}

    @Composable
    open fun BindPageSideEffect(viewModel: VM) {}

    @Composable
    abstract fun ContentView(modifier: Modifier, viewModel: VM)

    @Composable
    open fun OverlayContent(modifier: Modifier, model: VM) {}

    /** The whole page: side effects, content, then the overlay. */
    @Composable
    fun Content(viewModel: VM) {
        // Set on every composition before the hooks run, so side effects and content can read
        // pageLifecycle; reading it before the first Content call throws, as it is lateinit.
        pageLifecycle = LocalLifecycleOwner.current.lifecycle
        BindPageSideEffect(viewModel)
        Box(Modifier.fillMaxSize()) {
            ContentView(Modifier.fillMaxSize(), viewModel)
            // Drawn after ContentView inside the same Box, so it is stacked on top of the content
            // and gets the same full-size bounds.
            OverlayContent(Modifier.fillMaxSize(), viewModel)
        }
    }
}
