package com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean

import org.json.JSONObject

/** The retain decision computed on the client (Pitaya): which dialog, by which rule. */
class CJPayRetainPiyataResponse(
    val subtype: String,
    val ruleId: String,
    val growthViewModelJson: JSONObject?,
    val contactRetainInfoStr: String,
    val isClientDecision: String,
)
