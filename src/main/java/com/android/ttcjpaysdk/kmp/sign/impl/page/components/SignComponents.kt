/*
 * Stateless Compose pieces of the sign pages, each drawn only from a small state holder. The
 * view-model builds ConfirmButtonState, ServiceMerchantState and VoucherState, and these
 * composables render them with fixed colours and sizes.
 */
package com.android.ttcjpaysdk.kmp.sign.impl.page.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.ttcjpaysdk.kmp.sign.impl.model.AuthSnapShot

/**
 * The confirm button's label and whether it can be pressed; Button greys itself out and ignores
 * taps when enabled is false.
 */
data class ConfirmButtonState(val text: String, val enabled: Boolean)

/** A merchant row: its label on the left, the merchant's name on the right. */
data class ServiceMerchantState(val title: String = "", val name: String = "")

/** The voucher line under the merchants; nothing is shown when its text is empty. */
data class VoucherState(val text: String = "") {
    val isEmpty: Boolean get() = text.isEmpty()
}

@Composable
fun ConfirmButton(modifier: Modifier = Modifier, state: ConfirmButtonState) {
    Button(onClick = {}, modifier = modifier, enabled = state.enabled) {
        Text(text = state.text)
    }
}

@Composable
fun ServiceMerchantView(modifier: Modifier = Modifier, state: ServiceMerchantState) {
    // SpaceBetween pushes the label to the start and the name to the end of the full-width row.
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        // The label reuses the name's colour with a lower alpha byte (0x99 against 0xFF), so it
        // reads lighter than the merchant name beside it.
        Text(text = state.title, style = TextStyle(color = Color(0x99161823), fontSize = 14.sp))
        Text(text = state.name, style = TextStyle(color = Color(0xFF161823), fontSize = 14.sp))
    }
}

@Composable
fun VoucherView(page: AuthSnapShot, modifier: Modifier = Modifier, state: VoucherState) {
    // An empty voucher text composes nothing at all, so the modifier's spacing is not taken
    // either.
    if (!state.isEmpty) {
        Text(text = state.text, modifier = modifier, style = TextStyle(color = Color(0xFFFE2C55), fontSize = 13.sp))
    }
}

@Composable
fun InsuranceTipsView(modifier: Modifier = Modifier) {
    Text(
        text = "资金安全由保险公司承保",
        modifier = modifier.padding(top = 12.dp, bottom = 20.dp),
        style = TextStyle(color = Color(0x5C161823), fontSize = 12.sp)
    )
}
