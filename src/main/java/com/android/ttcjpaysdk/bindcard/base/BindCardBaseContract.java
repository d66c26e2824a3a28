/*
 * Groups the MVP view interfaces used by bind-card screens. Each interface reports the outcome of
 * a request back to its view: bank card list operations, sending and verifying SMS, binding a new
 * card, setting a password and verifying one.
 */
package com.android.ttcjpaysdk.bindcard.base;

import com.android.ttcjpaysdk.base.mvp.mvp.MvpView;
import com.android.ttcjpaysdk.bindcard.base.bean.CJPayNameAndIdentifyCodeBillBean;
import com.android.ttcjpaysdk.bindcard.base.bean.CJPayNewCardBean;
import com.android.ttcjpaysdk.bindcard.base.bean.CJPaySetPasswordResponse;
import com.android.ttcjpaysdk.bindcard.base.bean.CJPayTwoAuthVerifyBean;
import com.android.ttcjpaysdk.bindcard.base.bean.CJPayVerifyPasswordResponse;
import com.android.ttcjpaysdk.bindcard.base.bean.QuickBindCardAdapterBean;

import org.json.JSONObject;

public class BindCardBaseContract {

    /**
     * Failures to query, delete or operate on cards arrive as a code and a message. Selecting and
     * switching a card pass the bill bean and the adapter bean, and two-factor verification adds a
     * verify bean.
     */
    public interface BankCardListView extends MvpView {
        void onQueryBankCardListFail(String code, String msg);

        void onBankCardDeleteFail(String code, String msg);

        void onBankCardOperationFail(String code, String msg);

        void onBankCardSelected(CJPayNameAndIdentifyCodeBillBean billBean, QuickBindCardAdapterBean adapterBean);

        void onBankCardSwitched(CJPayNameAndIdentifyCodeBillBean billBean, QuickBindCardAdapterBean adapterBean);

        void onTwoAuthVerify(CJPayTwoAuthVerifyBean verifyBean, QuickBindCardAdapterBean adapterBean, CJPayNameAndIdentifyCodeBillBean billBean);
    }

    /**
     * Each callback receives the raw JSON response, for both the send outcome and the verify
     * outcome.
     */
    public interface ISmsView extends MvpView {
        void onSmsSendFail(JSONObject response);

        void onSmsSent(JSONObject response);

        void onSmsVerifyFail(JSONObject response);

        void onSmsVerifySuccess(JSONObject response);
    }

    public interface PayNewCardView extends MvpView {
        void onBindCardFail(String code, String msg, boolean flag);

        void onBindCardSuccess(CJPayNewCardBean newCardBean, boolean flag);
    }

    /**
     * Both password views pair a code-and-message failure with a success that carries the typed
     * response.
     */
    public interface SetPwdView extends MvpView {
        void onSetPwdFail(String code, String msg);

        void onSetPwdSuccess(CJPaySetPasswordResponse response);
    }

    public interface VerifyPwdView extends MvpView {
        void onVerifyPwdFail(String code, String msg);

        void onVerifyPwdSuccess(CJPayVerifyPasswordResponse response);
    }
}
