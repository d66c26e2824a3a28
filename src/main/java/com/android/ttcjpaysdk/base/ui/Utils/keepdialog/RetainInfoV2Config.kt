package com.android.ttcjpaysdk.base.ui.Utils.keepdialog

import android.app.Dialog
import com.android.ttcjpaysdk.base.ui.dialog.LynxDialogEvent
import com.android.ttcjpaysdk.base.ui.dialog.LynxKeepDialogFromScene
import com.android.ttcjpaysdk.base.ui.dialog.LynxKeepDialogShowPosition
import org.json.JSONObject

/**
 * How a keep dialog built from the server's retain_info_v2 ([jsonParams]) is shown: the Lynx
 * dialog's event handlers, the scene and position it is shown from, extra params sent to the page
 * ([paramsInterceptor] may add to them just before it opens) and the extra height of the page.
 * Positional callers pass all nineteen values in this order.
 */
class RetainInfoV2Config(
    val jsonParams: JSONObject? = null,
    val eventCallback: Map<LynxDialogEvent, (Dialog, JSONObject?) -> Unit>? = null,
    val lynxKeepDialogFromScene: LynxKeepDialogFromScene? = null,
    val lynxKeepDialogShowPosition: LynxKeepDialogShowPosition? = null,
    val isFromVerifyPage: Boolean = false,
    val isLynxEnabled: Boolean = true,
    val merchantInfo: JSONObject? = null,
    val extraParams: JSONObject? = null,
    val trackParams: JSONObject? = null,
    val dismissOnEvent: Boolean = true,
    val payInfo: JSONObject? = null,
    val voucherInfo: JSONObject? = null,
    val paramsInterceptor: ((JSONObject?) -> Unit)? = null,
    val extraHeight: Int = 0,
    val tradeNo: String = "",
    val processId: String = "",
    val isCombinePay: Boolean = false,
    val hostInfo: JSONObject? = null,
    val riskInfo: JSONObject? = null,
)
