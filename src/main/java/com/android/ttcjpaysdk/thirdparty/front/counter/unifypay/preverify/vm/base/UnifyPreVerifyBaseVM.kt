/*
 * Base of every pre-verify step. init stores the step it came from, its start data and showNode;
 * later calls read that state, and retryVerify replays init with it. Steps report outward only
 * through the context's ResultHandler: requestVerify sends CHECK_BY_SERVER with the collected
 * fields, and switchVerifyType hands over to another type with this step as the source. The
 * remaining open members are no-op hooks that the manager and home page call on page events.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.base

import android.content.Context
import android.view.View
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.CJUnifyPayCashierResultResponseBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.UnifyPayHomepageState
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.UnifyPreVerifyVMContext
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyResultAction
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import org.json.JSONObject

/**
 * One way of verifying a payment before the trade confirm (password, fingerprint, ...). The
 * manager calls [init] when the step starts, the step sends its proof with [requestVerify], and the
 * manager gives it the trade confirm's answer in [handleResponse].
 */
abstract class UnifyPreVerifyBaseVM(val absVMContext: UnifyPreVerifyVMContext) {
    /** The step this one was switched from (null when it came first). */
    var fromVM: UnifyPreVerifyBaseVM? = null
        /**
         * Only init sets it, so it stays null until the step is started.
         */
        private set

    /** Where the step was opened from ("popSource" of the start data, e.g. "top_right"). */
    var showNode: String = ""
        private set

    /**
     * Starts as an empty object, so getParamsJson never returns null, even before init.
     */
    private var extData: JSONObject = JSONObject()

    abstract fun getPreVerifyType(): UnifyPreVerifyType

    /** The step's own view shown in the cashier, if it has one. */
    open fun getView(): View? = null

    /**
     * Overrides must call super: without it fromVM, extData and showNode keep their defaults and
     * retryVerify replays empty data. showNode falls back to an empty string when "popSource" is
     * missing.
     */
    open fun init(vm: UnifyPreVerifyBaseVM?, preVerifyType: UnifyPreVerifyType, extData: JSONObject) {
        fromVM = vm
        this.extData = extData
        showNode = extData.optString("popSource")
    }

    open fun disallowCaptureScreen() {}

    open fun allowCaptureScreen() {}

    /** The user pressed the top-right button while this step shows. */
    open fun onTopRightBtnClick() {}

    /** The step is left (the user switched away or closed it). */
    open fun onCancel() {}

    /** Returns true when the step handled the trade confirm's answer itself. */
    open fun handleResponse(bean: CJUnifyPayCashierResultResponseBean?): Boolean = false

    open fun onNetworkError() {}

    /** Start the step again with the data it was started with. */
    open fun retryVerify() {
        // Passes the step's own type rather than the one first given to init, so a retry cannot
        // change the type.
        init(fromVM, getPreVerifyType(), extData)
    }

    fun lifecycleContext(): Context = absVMContext.context

    /**
     * Reads the shared Data, so the value stays null until the cashier sets hostInfo.
     */
    fun getHostInfo(): CJPayHostInfo? = absVMContext.pluginParams.hostInfo

    fun getCustomerServiceUrl(): String = absVMContext.pluginParams.customerServiceUrl

    /** The data the step was started with. */
    fun getParamsJson(): JSONObject = extData

    /** Sends the collected verify fields to the server through the trade confirm. */
    fun requestVerify(params: JSONObject) {
        absVMContext.getResultHandler().onVerifyResult(PreVerifyResultAction.CHECK_BY_SERVER, params)
    }

    fun switchVerifyType(type: UnifyPreVerifyType, data: JSONObject) {
        absVMContext.getResultHandler().onSwitchVerifyType(this, type, data)
    }

    // The members the V2 home page calls (h6b): the type and view under its names, and the page's state changes.
    fun getVerifyType(): UnifyPreVerifyType = getPreVerifyType()

    fun getContentView(): View? = getView()

    /** The page went to the background ([data]: why, may be null). */
    open fun pause(data: JSONObject?) {}

    open fun resume() {}

    /** The home page changed to [state] (method list expanded, confirm ...). */
    open fun syncHomepageState(state: UnifyPayHomepageState) {}

    /** The home page re-rendered: the step shows the current method's texts. */
    open fun refreshUI() {}
}
