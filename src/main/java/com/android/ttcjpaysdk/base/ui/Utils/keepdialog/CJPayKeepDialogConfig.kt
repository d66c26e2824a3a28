/*
 * Carries the inputs CJPayKeepDialogUtil uses to decide on and build a keep dialog. It calls
 * shouldShowKeepDialog first and getKeepDialogType next; both are open, so a subclass can derive
 * them from its own state.
 */
package com.android.ttcjpaysdk.base.ui.Utils.keepdialog

import com.android.ttcjpaysdk.base.ui.data.RetainInfo

/**
 * One keep (retain) dialog: the id it is logged and recorded under, the server texts for the
 * native dialog ([retainInfo]) or the retain_info_v2 config, and the listener told what the user
 * did. Subclasses decide whether it shows at all and which type it is (5 Lynx, 6 native).
 */
open class CJPayKeepDialogConfig(
    val merchantId: String = "",
    val retainInfo: RetainInfo? = null,
    val twiceCheck: Boolean = false,
    val isFromOuterPay: Boolean = false,
    val keepDialogActionListener: CJPayKeepDialogActionListener? = null,
    val retainInfoV2Config: RetainInfoV2Config? = null,
    private val keepDialogType: Int = 0,
) {
    /** Shown only when there is something to show: server texts or a retain_info_v2 block. */
    open fun shouldShowKeepDialog(): Boolean = retainInfo != null || retainInfoV2Config?.jsonParams != null

    /**
     * Returns the constructor value, 0 by default; only 6 forces the native dialog.
     */
    open fun getKeepDialogType(): Int = keepDialogType
}
