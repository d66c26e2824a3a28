/*
 * Holds the data block of a trade confirm answer: the cashier result and the pass-through process
 * text.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response;

import com.android.ttcjpaysdk.base.json.CJPayObject;

public class CJUnifyPayTradeConfirmDataBean implements CJPayObject {
    public CJUnifyPayCashierResultResponseBean unify_cashier_result;
    public String process_pass_through;
}
