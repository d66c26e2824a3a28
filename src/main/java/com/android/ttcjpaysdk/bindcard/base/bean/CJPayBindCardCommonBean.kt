/*
 * Serializable holder of the two strings every bind-card step passes along; both default to empty.
 */
package com.android.ttcjpaysdk.bindcard.base.bean

import java.io.Serializable

/** What every step of one bind-card flow shares: its process info and the sign order number. */
class CJPayBindCardCommonBean : Serializable {
    var processInfo: String = ""
    var signOrderNo: String = ""
}
