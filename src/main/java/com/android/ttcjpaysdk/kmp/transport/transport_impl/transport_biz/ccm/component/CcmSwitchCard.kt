/*
 * UI state types, listener interfaces and composables for switching between a city's traffics. The
 * view-model fills the button and dialog states and implements the listeners; these composables
 * only render the states and forward taps.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.state.TrafficCard

/**
 * Hidden composes nothing; Show carries the label the button displays.
 */
sealed class CcmSwitchCardButtonUiState {
    object Hidden : CcmSwitchCardButtonUiState()
    data class Show(val text: String) : CcmSwitchCardButtonUiState()
}

fun interface CcmSwitchCardButtonEventListener {
    fun onClick()
}

/** The "switch card" button over the card's corner, shown while the city has several traffics. */
@Composable
fun CcmSwitchCardButton(modifier: Modifier = Modifier, uiState: CcmSwitchCardButtonUiState, eventListener: CcmSwitchCardButtonEventListener) {
    if (uiState is CcmSwitchCardButtonUiState.Show) {
        Text(
            text = uiState.text,
            modifier = modifier.clickable { eventListener.onClick() }.padding(12.dp),
            color = Color(0xFF161823)
        )
    }
}

/**
 * Init means the dialog is closed; DidLoad holds the cards to list and the trafficId to mark as
 * selected.
 */
sealed class CcmSwitchCardDialogUiState {
    object Init : CcmSwitchCardDialogUiState()
    data class DidLoad(val cards: List<TrafficCard>, val selectedTrafficId: String) : CcmSwitchCardDialogUiState()
}

interface CcmSwitchCardDialogEventListener {
    fun onSelect(card: TrafficCard)
    fun onClose()
}

/** The switch-card dialog: the city's traffics, a tap picks one; a tap outside closes it. */
@Composable
fun CcmSwitchCardDialog(modifier: Modifier = Modifier, uiState: CcmSwitchCardDialogUiState, eventListener: CcmSwitchCardDialogEventListener) {
    // A closed dialog returns before composing anything, so no scrim is drawn.
    if (uiState !is CcmSwitchCardDialogUiState.DidLoad) return
    // The half-transparent full-area box is the scrim; its click closes the dialog, and
    // BottomCenter places the sheet at the bottom.
    Box(modifier.background(Color(0x80000000)).clickable { eventListener.onClose() }, contentAlignment = Alignment.BottomCenter) {
        Column(Modifier.fillMaxWidth().background(Color.White).padding(16.dp)) {
            // The row whose trafficId matches selectedTrafficId gets a check-mark suffix; a tap on
            // any row, including the selected one, calls onSelect.
            uiState.cards.forEach { card ->
                Text(
                    text = card.trafficName + if (card.trafficId == uiState.selectedTrafficId) " ✓" else "",
                    modifier = Modifier.fillMaxWidth().clickable { eventListener.onSelect(card) }.padding(vertical = 12.dp),
                    color = Color(0xFF161823)
                )
            }
        }
    }
}
