/*
 * Models the gateway answer of a trade confirm and exposes it through ICJUnifyPayTradeConfirmResp.
 * The code, message and log id are read directly; the cashier result and pass-through text are
 * read out of data.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response;

import com.android.ttcjpaysdk.base.json.CJPayObject;

/** The trade confirm answer: the gateway code and, when it is CA0000, the data. */
public class CJUnifyPayTradeConfirmBean implements CJPayObject, ICJUnifyPayTradeConfirmResp {
    public String code = "";
    public String msg = "";
    public String log_id = "";
    public CJUnifyPayTradeConfirmDataBean data;

    @Override
    public boolean isSuccess() {
        return "CA0000".equals(code);
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public String getLogId() {
        return log_id;
    }

    @Override
    public CJUnifyPayCashierResultResponseBean getUnifyCashierResult() {
        // A missing data block yields null instead of an exception, whatever the code is.
        return data == null ? null : data.unify_cashier_result;
    }

    @Override
    public String getProcessPassThrough() {
        return data == null ? null : data.process_pass_through;
    }
}
