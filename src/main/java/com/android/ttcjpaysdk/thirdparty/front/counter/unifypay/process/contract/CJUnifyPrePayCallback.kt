/*
 * Receives the pre-pay wrapper's step results; only bind card's SUCCESS_AND_PAY and
 * SUCCESS_AND_RELOAD_BUT_KEEP and activation's SUCCESS_AND_PAY carry params.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract

import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPrePayWrapper

/** The result of a pre-pay step; [msg] is the text to show, [state] the step that ran. */
interface CJUnifyPrePayCallback {
    fun onResult(
        code: CJUnifyPreProcessCode,
        params: CJUnifyPreTradeConfirmParams? = null,
        msg: String? = null,
        state: CJUnifyPrePayWrapper.CJUnifyPrePayProcessState? = null,
    )
}
