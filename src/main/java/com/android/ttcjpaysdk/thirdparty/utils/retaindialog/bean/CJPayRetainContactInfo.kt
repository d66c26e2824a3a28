package com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean

/** Where a retain dialog would show: the pay process, the verify function, the user's action and state. */
data class CJPayRetainContactInfo(
    val process: CJPayProcess,
    val function: CJPayFunction? = null,
    val behavior: CJPayBehavior? = null,
    val userState: CJPayUserState? = null,
)
