/*
 * Closes the home page indirectly, by emitting a Finish event for the UI to collect.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel

import androidx.lifecycle.viewModelScope
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomePageActionEvent
import kotlinx.coroutines.launch

/**
 * 安全关闭
 */
fun HomePageViewModel.finishSafely() {
    // Launched here so callers that cannot suspend can still emit.
    viewModelScope.launch {
        uiEvents.emit(HomePageActionEvent.Finish)
    }
}
