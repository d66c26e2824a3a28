/*
 * Shows a two-button dialog offering to switch to a detected city, then reports that the dialog
 * was shown and which button was picked. Each button closes the dialog, runs its callback and then
 * reports the choice with the current statusCode. The exposure event is sent only after showDialog
 * has returned.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel

import androidx.lifecycle.viewModelScope
import com.android.ttcjpaysdk.kmp.common.ui.CJDialogButtonEventListener
import com.android.ttcjpaysdk.kmp.common.ui.CJDialogButtonOptions
import com.android.ttcjpaysdk.kmp.common.ui.CJDialogOptions
import com.android.ttcjpaysdk.kmp.common.ui.CJHostUi
import com.android.ttcjpaysdk.kmp.transport.transport_impl.event.TransportEvent
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 展示推荐区域切换弹窗。
 */
fun HomePageViewModel.showRecommendCityDialog(
    cityName: String,
    noSwitch: ((() -> Unit)?),
    switch: () -> Unit,
) {
    viewModelScope.launch {
        // Declared before the call so the listeners can capture it, and they read it only when
        // clicked.
        var dialogId = ""
        dialogId = CJHostUi.showDialog(
            CJDialogOptions(
                    needCache = false,
                    0,
                    title = "检测到你当前位置为「${cityName}」，是否切换至${cityName}",
                    actions = listOf(
                            CJDialogButtonOptions(
                                    "不切换",
                                    object : CJDialogButtonEventListener {
                                        override fun onClick() {
                                            CJHostUi.dismissDialog(dialogId)
                                            // If noSwitch is null, the dialog is still dismissed
                                            // and the choice is still reported.
                                            noSwitch?.invoke()
                                            // statusCode is read at click time, so it may differ
                                            // from the value sent in the exposure event.
                                            TransportEvent.reportRecommendCity(cityName, "不切换", statusCode)
                                        }
                                    }),
                            CJDialogButtonOptions("切换", object : CJDialogButtonEventListener {
                                override fun onClick() {
                                    CJHostUi.dismissDialog(dialogId)
                                    switch.invoke()
                                    TransportEvent.reportRecommendCity(cityName, "切换", statusCode)
                                }
                            })
                    )
            )
        )
        // 弹窗曝光埋点
        TransportEvent.reportEvent(
            "C_ridecode_first_page_changecity_pop_imp",
            buildJsonObject {
                // Sends the city and the statusCode as they are at the moment the dialog has been
                // shown.
                put("new_city", cityName)
                put("main_status", statusCode)
            }
        )
    }
}
