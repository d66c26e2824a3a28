/*
 * Declares the MVP view contracts for the quick card-binding flow. BaseQuickBindView holds the
 * shared callbacks for creating the bind order, face verification, fetching the bank URL and
 * querying the result. The bank-card-type view and the two-element view extend it with their own
 * steps, while the SMS verify view stands alone.
 */
package com.android.ttcjpaysdk.bindcard.quickbind;

import com.android.ttcjpaysdk.base.mvp.mvp.MvpView;
import com.android.ttcjpaysdk.base.ui.data.CJPayProtocolGroupContentsBean;
import com.android.ttcjpaysdk.bindcard.base.bean.CJPaySmsSignBean;
import com.android.ttcjpaysdk.bindcard.base.bean.CJPayVerifyLiveDetectBean;
import com.android.ttcjpaysdk.bindcard.quickbind.bean.CJPayOneKeyQueryResponseBean;
import com.android.ttcjpaysdk.bindcard.quickbind.bean.CJPayOneKeySignBankUrlResponseBean;
import com.android.ttcjpaysdk.bindcard.quickbind.bean.CJPayOneKeySignOrderResponseBean;
import com.android.ttcjpaysdk.bindcard.quickbind.bean.CJPayQuickBindSmsBean;
import com.android.ttcjpaysdk.thirdparty.data.CJPayFaceVerifyParam;

public class QuickBindContract {

    /**
     * Most failures arrive as a code and a message, but a failed result query passes the full
     * response bean, and both face verification callbacks also pass back the face verify
     * parameter.
     */
    public interface BaseQuickBindView extends MvpView {
        void onCreateQuickBindOrderFail(String code, String msg);

        void onCreateQuickBindOrderSuccess(CJPayOneKeySignOrderResponseBean responseBean);

        void onFaceVerifyFail(String code, String msg, CJPayFaceVerifyParam faceVerifyParam);

        void onFaceVerifySuccess(CJPayVerifyLiveDetectBean liveDetectBean, CJPayFaceVerifyParam faceVerifyParam);

        void onGetQuickBindBankUrlFail(String code, String msg);

        void onGetQuickBindBankUrlSuccess(CJPayOneKeySignBankUrlResponseBean responseBean);

        void onQueryQuickBindResultFail(CJPayOneKeyQueryResponseBean responseBean);

        void onQueryQuickBindResultSuccess(CJPayOneKeyQueryResponseBean responseBean);
    }

    /**
     * Covers sending the quick-bind SMS, signing by SMS and verifying; only sending and signing
     * report success here.
     */
    public interface QuickBindSmsVerifyView extends MvpView {
        void onQuickBindSmsFail(String code, String msg);

        void onQuickBindSmsSuccess(CJPayQuickBindSmsBean smsBean);

        void onSmsSignSuccess(CJPaySmsSignBean smsSignBean);

        void onSmsVerifyFail(String code, String msg);
    }

    public interface SelectBankCardTypeView extends BaseQuickBindView {
        void onBankCardTypeFail(String code, String msg);

        void onBankCardTypeSelected(CJPayProtocolGroupContentsBean protocolBean, boolean flag);
    }

    /**
     * Adds two steps to the base callbacks: showing a protocol group and the outcome of signing
     * the order.
     */
    public interface TwoElementAuth3View extends BaseQuickBindView {
        void onShowProtocol(CJPayProtocolGroupContentsBean protocolBean);

        void onSignOrderFail(String code, String msg);

        void onSignOrderSuccess(CJPayOneKeySignOrderResponseBean responseBean);
    }
}
