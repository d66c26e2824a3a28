/*
 * When run, sets the given fragment's agreement checkbox to checked.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

internal class KeepDialogSelectRunnable(private val fragment: CcmActivateFragment) : Runnable {
    override fun run() {
        fragment.agreementCheckBox.isChecked = true
    }
}
