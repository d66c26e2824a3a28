/*
 * When run, clears the given fragment's agreement checkbox to unchecked.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

internal class KeepDialogUnselectRunnable(private val fragment: CcmActivateFragment) : Runnable {
    override fun run() {
        fragment.agreementCheckBox.isChecked = false
    }
}
