/*
 * Models the gateway answer of a trade query and exposes it through ICJUnifyPayTradeQueryResp.
 * isSuccess checks only the gateway code. The trade itself is read from data.trade_info, and error
 * carries the gateway's own code and message.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response;

import com.android.ttcjpaysdk.base.json.CJPayObject;
import com.android.ttcjpaysdk.thirdparty.data.CJPayTradeInfo;

/** The trade query answer: the gateway code and the trade as it stands. */
public class CJUnifyPayTradeQueryBean implements CJPayObject, ICJUnifyPayTradeQueryResp {
    public String code = "";
    public QueryData data;
    public Error error;

    @Override
    public boolean isSuccess() {
        return "CA0000".equals(code);
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public QueryData getData() {
        return data;
    }

    @Override
    public Error getError() {
        return error;
    }

    @Override
    public String getTradeStatus() {
        // Null when data or its trade_info is null. A QueryData that got no trade_info keeps the
        // empty CJPayTradeInfo it starts with, so the status is then whatever that empty info
        // reports.
        return data == null || data.trade_info == null ? null : data.trade_info.getStatus();
    }

    public static class QueryData implements CJPayObject {
        public String msg = "";
        public CJPayTradeInfo trade_info = new CJPayTradeInfo();
        /** A toast shown after the result, e.g. to recommend opening a service. */
        public String recommendOpenMsg = "";
    }

    public static class Error implements CJPayObject {
        public String code = "";
        public String msg = "";
    }
}
