/*
 * Compose card for a traffic that already has a card. It shows the card fields from the
 * view-model's native card state, and on a tap it reports an event and calls load to query the
 * entry again.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.card.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.event.CcmEventClient
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.data.interfaces.IHomeDataRepository
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.CcmHomeViewModel
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.state.NativeCardUiState

/** The card of an opened traffic: its name, card number and status; a tap reloads the page's data. */
class CcmMainCardView(
    private val lifecycle: Lifecycle,
    private val uiState: kotlinx.coroutines.flow.StateFlow<NativeCardUiState>,
    private val dataRepository: IHomeDataRepository,
    private val viewModel: CcmHomeViewModel,
    private val eventClient: CcmEventClient
) {
    @Composable
    fun Content() {
        // The when has no else, so it must cover every NativeCardUiState case; adding a new state
        // stops this from compiling until a branch is added.
        val card = when (val state = uiState.collectAsStateWithLifecycle(lifecycle = lifecycle).value) {
            is NativeCardUiState.TrafficCardDetailLoaded -> state.data.trafficCardDetail
            is NativeCardUiState.TrafficCardLoaded -> state.data.trafficCard
            // Before data arrives the texts fall back: the name to the repository's trafficId, and
            // the number and status to empty strings.
            NativeCardUiState.Init -> null
        }
        // The clickable sits after the background and before the inner padding, so a tap anywhere
        // on the coloured block, padding included, triggers it.
        Column(
            Modifier.fillMaxWidth().padding(top = 8.dp).background(Color(0xFFE8F3FF), RoundedCornerShape(12.dp))
                .clickable {
                    eventClient.report("ccm_main_card_click")
                    viewModel.load()
                }
                .padding(16.dp)
        ) {
            Text(card?.trafficName ?: dataRepository.trafficId, color = Color(0xFF161823))
            Text("卡号 ${card?.cardNo.orEmpty()}", color = Color(0xFF161823))
            Text(card?.cardStatus.orEmpty(), color = Color(0xFF8A8B91))
        }
    }
}
