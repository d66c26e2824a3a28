/*
 * Lets the unified pay process read a trade query answer through accessors;
 * CJUnifyPayTradeQueryBean implements it with its own nested types.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response;

/** A trade query answer as the unified pay process reads it. */
public interface ICJUnifyPayTradeQueryResp {
    boolean isSuccess();

    String getCode();

    CJUnifyPayTradeQueryBean.QueryData getData();

    CJUnifyPayTradeQueryBean.Error getError();

    /** The trade's state: SUCCESS, PROCESSING, FAIL or TIMEOUT. */
    String getTradeStatus();
}
