/*
 * Lets the unified pay process read a trade confirm answer without depending on the bean that
 * parsed it; CJUnifyPayTradeConfirmBean implements it.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response;

/** A trade confirm answer as the unified pay process reads it. */
public interface ICJUnifyPayTradeConfirmResp {
    /** The gateway accepted the request (CA0000). */
    boolean isSuccess();

    String getCode();

    String getMsg();

    String getLogId();

    CJUnifyPayCashierResultResponseBean getUnifyCashierResult();

    String getProcessPassThrough();
}
