/*
 * Declares the view that an outer BDPay counter screen implements. Its callbacks log an event with
 * JSON params, show a loaded checkout counter response, or show a checkout error by code and
 * message.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer;

import com.android.ttcjpaysdk.base.mvp.mvp.MvpView;
import com.android.ttcjpaysdk.thirdparty.data.CJPayCheckoutCounterResponseBean;

import org.json.JSONObject;

public interface CJPayOuterBDPayCounterContract {

    public interface CJPayOuterBDPayConfirmView extends MvpView {
        void onLogEvent(String event, JSONObject params);

        void showCheckoutCounter(CJPayCheckoutCounterResponseBean responseBean, boolean flag, String extra);

        void showCheckoutError(String code, String msg, boolean flag, String extra);
    }
}
