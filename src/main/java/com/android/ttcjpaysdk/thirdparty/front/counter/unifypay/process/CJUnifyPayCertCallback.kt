/*
 * Implements the wrapper's cert callback; showLoading writes one info log line and shows nothing
 * on screen.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/** The certificate-signed confirm after a double check: the signing step has nothing to show. */
class CJUnifyPayCertCallback : CJUnifyPayWrapper.ICertCallback {
    override fun showLoading() {
        CJLogger.i("CJUnifyPayCertCallback", "cert signed, confirm again")
    }
}
