/*
 * Face check callback that does nothing on a ticket and always reports full-page verify as
 * expected.
 */
package com.android.ttcjpaysdk.base.h5.utils

import com.android.ttcjpaysdk.base.service.ICJPayFaceCheckCallback

class FullPageFaceCheckCallback : ICJPayFaceCheckCallback {

    override fun onGetTicket() {
    }

    override fun isInvokeVerifyFullPageExpected(): Boolean = true
}
