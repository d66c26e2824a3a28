/*
 * Result callback for an agreement page; it only writes its three values to the log.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger

class AgreementOpenCallback : (Int, String?, String?) -> Unit {
    /**
     * Only logs the agreement page result. The arguments have no other effect.
     */
    override fun invoke(type: Int, ext: String?, result: String?) {
        CcmLogger.info(TAG, "协议页返回数据, code: $type, msg: $ext, data: $result")
    }

    companion object {
        /**
         * Shares the activation fragment's tag, so these lines group with that fragment's logs.
         */
        private const val TAG = "CcmActivateFragment"
    }
}
