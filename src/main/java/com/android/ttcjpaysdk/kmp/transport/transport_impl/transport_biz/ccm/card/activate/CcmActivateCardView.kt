/*
 * Compose card for a traffic the user has not opened. It reads the view-model's native card state,
 * keeps a local hint flag and listens to the view-model's action events. The open button sends an
 * event through CcmEventClient and then calls CcmHomeViewModel.load, which queries the entry again
 * and rebuilds the states this view reads.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.card.activate

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.event.CcmEventClient
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.data.interfaces.IHomeDataRepository
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.CcmHomeViewModel
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.state.NativeCardUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The card of a traffic not opened yet: its name and the "open" button, which reports the click and
 * reloads the page's data. A scroll to the top folds the open hint away again.
 */
class CcmActivateCardView(
    private val lifecycle: Lifecycle,
    private val uiState: StateFlow<NativeCardUiState>,
    private val dataRepository: IHomeDataRepository,
    private val viewModel: CcmHomeViewModel,
    private val eventClient: CcmEventClient,
    private val actionFlow: Flow<CcmHomeViewModel.CcmHomeActionEvent>
) {
    @Composable
    fun Content() {
        // Collection follows the given lifecycle, not the composition's own owner, so it stops
        // when that lifecycle drops below started.
        val state = uiState.collectAsStateWithLifecycle(lifecycle = lifecycle).value
        // Only TrafficCardLoaded carries the card this view shows; Init and the detail state give
        // null, and the name then falls back to the repository's trafficId.
        val card = (state as? NativeCardUiState.TrafficCardLoaded)?.data?.trafficCard
        // Kept only in this composition: it starts shown each time the card enters composition and
        // is not stored in the view-model.
        var showHint by remember { mutableStateOf(true) }
        // Keyed on the flow, so collection restarts only if a different flow is passed; each
        // ScrollToTop event shows the hint again.
        LaunchedEffect(actionFlow) {
            actionFlow.collect { if (it is CcmHomeViewModel.CcmHomeActionEvent.ScrollToTop) showHint = true }
        }
        Column(
            Modifier.fillMaxWidth().padding(top = 8.dp).background(Color(0xFFFFF4E5), RoundedCornerShape(12.dp)).padding(16.dp)
        ) {
            Text(card?.trafficName ?: dataRepository.trafficId, color = Color(0xFF161823))
            if (showHint) Text("开通后即可扫码乘车", color = Color(0xFF8A8B91))
            Text(
                "立即开通",
                Modifier.padding(top = 12.dp).background(Color(0xFFFE2C55), RoundedCornerShape(8.dp))
                    .clickable {
                        // The hint is hidden before the reload starts and stays hidden until a
                        // ScrollToTop event arrives or the card is composed anew.
                        showHint = false
                        eventClient.report("ccm_activate_click")
                        viewModel.load()
                    }
                    .padding(horizontal = 24.dp, vertical = 8.dp),
                color = Color.White
            )
        }
    }
}
