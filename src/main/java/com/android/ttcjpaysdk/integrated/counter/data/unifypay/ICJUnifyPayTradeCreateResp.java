/*
 * Read-only contract for the pre-trade create response of the unified cashier. Implementations
 * supply the outcome, error text, metrics, render info and page log id through these getters.
 */
package com.android.ttcjpaysdk.integrated.counter.data.unifypay;

import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo;

import org.json.JSONObject;

/** The answer to a unified cashier's pre-trade create: whether it worked and what to render. */
public interface ICJUnifyPayTradeCreateResp {
    boolean isSuccess();

    /** The gateway code: CA0000 success, CA3100 logged out, CA3001 risk review... */
    String getCode();

    String getErrorMsg();

    JSONObject getFeMetrics();

    /** The process string that later requests of this payment send back. */
    String getProcess();

    UnifyCashierRenderInfo getUnifyCashierRenderInfo();

    String getPageLogId();
}
