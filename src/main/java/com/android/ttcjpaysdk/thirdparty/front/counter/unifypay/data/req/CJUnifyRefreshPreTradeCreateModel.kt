/*
 * Bundles one pre-trade refresh request with the flags that steer how its answer is used. The
 * constructor flags are copied into read-only fields under other names; only needResetView can
 * change afterwards.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req

import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyTradeCreateScene

/**
 * One refresh of the home page's pre-trade: the request, whether the pre-verify starts once the
 * answer is rendered ([isManualClick]), whether the page refreshes in place without resetting its
 * views ([switchHomePage]), and why ([tradeCreateScene]).
 */
class CJUnifyRefreshPreTradeCreateModel(
    val req: CJUnifyRefreshPreTradeCreateReq,
    isManualClick: Boolean,
    switchHomePage: Boolean,
    tradeCreateScene: CJUnifyTradeCreateScene?,
) {
    val needStartVerify: Boolean = isManualClick
    val isSilentReload: Boolean = switchHomePage
    val scene: CJUnifyTradeCreateScene? = tradeCreateScene
    /** Set when the views must be reset even for a silent refresh. */
    var needResetView: Boolean = false
}
