/*
 * Acts when the dialog closes: it resets the activate item and the after-pay item of the
 * fragment's status view.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import android.content.DialogInterface

class ActivateStatusDismissListener(
    private val fragment: CcmActivateFragment
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        // The `?.` call skips both resets when the fragment has no status view at that time.
        fragment.activateStatusView?.apply {
            activateItem.reset()
            afterPayItem.reset()
        }
    }
}
