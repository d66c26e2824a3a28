/*
 * Runs the first step of the outer counter, the trade-create request, as the confirm presenter's
 * view. startProcess attaches the presenter and fires the request. The presenter answers through
 * showCheckoutCounter or showCheckoutError, and both hide the loading first. stopProcess must come
 * last, because it detaches the presenter.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.confirm

import android.app.Activity
import android.view.ViewGroup
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.bdpay.counter.outer.CJBdCounterLoadingHelper
import com.android.ttcjpaysdk.bdpay.counter.outer.CJPayOuterBDPayCounterContract
import com.android.ttcjpaysdk.bdpay.counter.outer.CJPayOuterBDPayCounterModel
import com.android.ttcjpaysdk.bdpay.counter.outer.base.AppUpgradeDialogCallback
import com.android.ttcjpaysdk.bdpay.counter.outer.base.CJOuterBaseProcessor
import com.android.ttcjpaysdk.bdpay.counter.outer.base.CJOuterBizCallback
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJDyPayResult
import com.android.ttcjpaysdk.thirdparty.data.CJPayCheckoutCounterResponseBean
import com.bytedance.caijing.sdk.infra.base.env.CJHostAction
import org.json.JSONObject

/**
 * Starts the outer counter for the pay bean's token: shows the loading, creates the trade by token,
 * then hands the counter data to [onCounterData]. Errors: no answer offers a retry (network-error
 * dialog), the server's upgrade code opens the host's upgrade dialog, any other code shows the
 * server's message and ends the pay with 104.
 */
class CJOuterCounterProcessor(
    activity: Activity,
    payBean: CJOuterPayBean?,
    rootView: ViewGroup,
    counterCallback: CJOuterBizCallback,
    private val onCounterData: (CJPayCheckoutCounterResponseBean) -> Unit,
) : CJOuterBaseProcessor(activity, payBean, rootView, counterCallback),
    CJPayOuterBDPayCounterContract.CJPayOuterBDPayConfirmView {

    /**
     * One presenter per processor: it is attached in startProcess and detached in stopProcess, so
     * answers that come in between reach this view.
     */
    private val presenter = CJPayOuterBDPayConfirmPresenter()

    init {
        // Set at construction so that the base class has its loading helper before startProcess
        // shows the loading.
        loadingHelper = CJBdCounterLoadingHelper(activity, rootView, payBean)
    }

    /**
     * False for a null pay bean as well as for a null or empty token; the page then ends with 104
     * without sending any request.
     */
    override fun canProcess(): Boolean = !payBean?.token.isNullOrEmpty()

    override fun startProcess() {
        // The view must be attached before the request so that the answer has a view to come back
        // to.
        presenter.attachView(CJPayOuterBDPayCounterModel(), this)
        showLoading(payBean?.isInvokeForInner == true)
        presenter.tradeCreateByToken(payBean, scene = CJPayOuterBDPayConfirmPresenter.TradeCreateScene.FIRST)
    }

    override fun stopProcess() {
        hideLoading(false, true)
        presenter.detachView()
    }

    override fun onLogEvent(event: String?, params: JSONObject?) {
        CJPayCallBackCenter.getInstance().onEvent(event, params)
    }

    override fun showCheckoutCounter(responseBean: CJPayCheckoutCounterResponseBean, flag: Boolean, extra: String?) {
        hideLoading(null, true)
        onCounterData(responseBean)
    }

    override fun showCheckoutError(code: String?, msg: String?, flag: Boolean, extra: String?) {
        hideLoading(null, true)
        // Falls back to the network-error text when msg is null or empty, so every branch below
        // has a text to show.
        val errorText = msg.orEmpty().ifEmpty { attachedActivity.getString(R.string.cj_pay_network_error) }
        when {
            // A null, empty or "-1" code offers a retry. The retry shows the loading again and
            // repeats the create with scene NET_ERROR_RETRY.
            code.isNullOrEmpty() || code == CODE_NO_ANSWER -> dealWithNetError("trade_create_by_token") {
                showLoading(payBean?.isInvokeForInner == true)
                presenter.tradeCreateByToken(payBean, scene = CJPayOuterBDPayConfirmPresenter.TradeCreateScene.NET_ERROR_RETRY)
            }
            code == CODE_NEED_UPGRADE -> CJHostAction.showUpdateDialog(attachedActivity, errorText, AppUpgradeDialogCallback(this, errorText))
            else -> payService?.showSingleBtnErrorDialog(attachedActivity, payBean?.callbackId ?: 0, errorText, {
                // Any other code, e.g. "CD001234" with msg "limit", shows "limit" in a one-button
                // dialog; its button ends the pay with 104 and that same text.
                counterCallback.callback(CJDyPayResult.error(104, errorText), 4)
            }, true)
        }
    }

    companion object {
        /** The network manager's code when no answer came. */
        const val CODE_NO_ANSWER = "-1"
        /** The server's code for a trade this app version cannot pay. */
        const val CODE_NEED_UPGRADE = "CD005008"
    }
}
