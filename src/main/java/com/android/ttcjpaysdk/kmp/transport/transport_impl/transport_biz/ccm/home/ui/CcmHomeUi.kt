/*
 * Stateless composables of the ride-code home page. The back-to-top bar forwards its two taps to a
 * listener the view-model implements, and the skeleton placeholder shows while the Lynx card
 * loads.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.state.BackToTopData

/**
 * In the view-model, onClick asks the page to scroll to the top and onClose hides the bar.
 */
interface CcmBackToTopViewEventListener {
    fun onClick()
    fun onClose()
}

/** The back-to-top bar: the card's title (a tap scrolls to the top) and a close button. */
@Composable
fun CcmBackToTopView(modifier: Modifier = Modifier, realData: BackToTopData, closeData: BackToTopData, eventListener: CcmBackToTopViewEventListener) {
    Row(modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The weight makes the title take all the width the close text leaves, so the close label
        // stays at the end of the row.
        Text(realData.title, Modifier.weight(1f).clickable { eventListener.onClick() }, color = Color(0xFF161823))
        Text(closeData.title, Modifier.clickable { eventListener.onClose() }, color = Color(0xFF8A8B91))
    }
}

/** The grey block shown while the Lynx card loads, with its placeholder text. */
@Composable
fun CcmBottomLynxSkeleton(modifier: Modifier = Modifier, placeHolderText: String) {
    // The skeleton has a fixed 120dp height, independent of the Lynx card it stands in for.
    Box(
        modifier.fillMaxWidth().height(120.dp).background(Color(0xFFEDEDED), RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.Center
    ) {
        Text(placeHolderText, color = Color(0xFF8A8B91))
    }
}
