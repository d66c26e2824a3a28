/*
 * Coordinates the home page's pre-verify steps. Steps are made lazily from registered factories
 * and cached per type in verifyViewModels; startPreVerify cancels the previous step, marks the new
 * type as running and initializes the new step with the step it came from. Steps report through
 * resultHandler to the page's listener, and a CHECK_BY_SERVER result sets handling, so that
 * handleCashierResult or handleTradeConfirmNoMessage later send the confirm's answer to the
 * current step. stopVerify ends running, backToCashierHome also forgets the type, reset clears
 * only handling, and release drops every step.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify

import android.app.Activity
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.service.ICJPayVerifyStackStateCallback
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.ui.data.CJPayTopRightBtnInfo
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogBuilder
import com.android.ttcjpaysdk.thirdparty.data.CJPayMerchantInfo
import com.android.ttcjpaysdk.thirdparty.data.CJPayProcessInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.PreVerifyEventReporter
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.CJUnifyPayCashierResultResponseBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.api.IUnifyPreVerifyListener
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyAction
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyResultAction
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.UnifyPreVerifyFingerprintVM
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.UnifyPreVerifyPasswordVM
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.base.UnifyPreVerifyBaseVM
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

/**
 * The home page's pre-verify: which verify the selected method needs (its [PreVerifyTypeStrategy]),
 * the verify steps (view models, one per type, kept while the page lives), which one runs, and the
 * back key and trade-confirm answers they take before the home page does.
 *
 * [contentResId] is the container the verify pages stack in; [stackStateCallback] sizes the panel
 * below them; [commonDialog] shows the steps' alerts over the home page; [eventReporter] is the
 * home page's tracker of the steps (kept for the steps, which report through it).
 */
class CJUnifyPreVerifyManager(
    val activity: Activity,
    val contentResId: Int,
    val getParams: IUnifyPreVerifyGetParams,
    val listener: IUnifyPreVerifyListener,
    val stackStateCallback: ICJPayVerifyStackStateCallback?,
    val commonDialog: OnCommonDialogListener?,
    val eventReporter: PreVerifyEventReporter?,
) {
    /** What the home page knows, asked for by the verify steps when they need it. */
    interface IUnifyPreVerifyGetParams {
        /**
         * Each getter is called again on every use, so the steps always read the page's current
         * values rather than a snapshot.
         */
        fun getTradeParams(): IUnifyPreVerifyTradeParams
        fun getUserParams(): IUnifyPreVerifyUserParams
        fun getPaymentParams(): IUnifyPreVerifyPaymentParams
        fun getConfigParams(): IUnifyPreVerifyConfigParams
        fun getUiParams(): IUnifyPreVerifyUIParams
    }

    interface IUnifyPreVerifyTradeParams {
        fun getIsPayAgainScene(): Boolean
        fun getMerchantInfo(): CJPayMerchantInfo?
        fun getProcessInfo(): CJPayProcessInfo?
        fun getOptionShowInfo(): String?
        fun getOptionShowInfoExtra(): String?
        fun getHostInfo(): CJPayHostInfo?
        fun getOutTradeNo(): String?
        fun getTradeNo(): String?
        fun getConfigId(): Long
        /** The recommended method's info (CJCommonRecommendInfo), if the page recommends one. */
        fun getRecommendInfo(): Any?
        fun getRecommendText(): String?
    }

    interface IUnifyPreVerifyUserParams {
        /** "1": the user has a payment password. */
        fun getPwdStatus(): String?
        fun getUid(): String?
    }

    interface IUnifyPreVerifyPaymentParams {
        /** The asset the user pays with (the selected method). */
        fun getUsedAssetInfo(): AssetInfoBean?
        fun getRenderAssetInfo(): AssetInfoBean?
        fun isFromHomePage(): Boolean
        fun getAssetInfoList(): ArrayList<AssetInfoBean>?
    }

    interface IUnifyPreVerifyConfigParams

    interface IUnifyPreVerifyUIParams {
        fun getBackTopRightBtnInfo(): CJPayTopRightBtnInfo?
        fun getTopRightBtnInfo(): CJPayTopRightBtnInfo?
    }

    /**
     * backToCashierHome dismisses the dialog through this listener; a null listener skips the
     * dismissal.
     */
    interface OnCommonDialogListener {
        fun dismissDialog()
        fun getCommonDialog(): CJPayCommonDialog?
        fun showCommonDialog(data: CJPayDialogBuilder)
    }

    /** What the steps hand back: results and page actions go to the home page's [listener]. */
    private val resultHandler = object : UnifyPreVerifyVMContext.ResultHandler {
        override fun onVerifyResult(action: PreVerifyResultAction, data: JSONObject) {
            // The step's proof goes to the trade confirm, whose answer the step handles first.
            if (action == PreVerifyResultAction.CHECK_BY_SERVER) handling = true
            // Every result is forwarded, CHECK_BY_SERVER included, and handling is already set by
            // the time the listener runs.
            listener.onPreVerifyResult(action, data)
        }

        override fun onVerifyAction(action: PreVerifyAction, data: JSONObject) {
            listener.onPreVerifyAction(action, data)
        }

        override fun onSwitchVerifyType(from: UnifyPreVerifyBaseVM, type: UnifyPreVerifyType, data: JSONObject) {
            // The new step starts first, with the old step becoming its fromVM. startPreVerify
            // puts popSource back into this same data object, so the listener receives the data
            // with popSource set (empty if it was absent).
            startPreVerify(type, data.optString("popSource"), data)
            listener.onPreVerifyTypeChanged(type, getPreVerifyStrategy(type), data)
        }
    }

    /**
     * One context is shared by every step, so values set on its pluginParams, such as hostInfo,
     * reach all steps.
     */
    private val vmContext = UnifyPreVerifyVMContext(activity, resultHandler)

    /** The verify steps made so far, by type. */
    val verifyViewModels = LinkedHashMap<UnifyPreVerifyType, UnifyPreVerifyBaseVM>()

    /** The type of the step that was last started (null: none since the last reset). */
    var currentVerifyType: UnifyPreVerifyType? = null
        private set

    /** The started step runs until it is stopped (back home, reset, another payment). */
    private var running = false

    /** The type of the step that is running now, null when none runs. */
    val activeVerifyType: UnifyPreVerifyType?
        get() = currentVerifyType?.takeIf { running }

    /** Set while a trade confirm is on its way with a step's proof (the step handles its answer). */
    private var handling = false

    /** Makes the step of [type]; null for the types this build has no step for. */
    private val vmFactories = HashMap<UnifyPreVerifyType, (UnifyPreVerifyVMContext) -> UnifyPreVerifyBaseVM>()

    /**
     * The params below read through getParams on each call, so the steps see the page's current
     * order and user at the time they ask.
     */
    init {
        // The steps read the order and the user from the home page.
        vmContext.pluginParams.commonBizParams = object : UnifyPreVerifyVMContext.CommonBizParams {
            override fun getProcessInfo(): CJPayProcessInfo? = getParams.getTradeParams().getProcessInfo()
            override fun getMerchantId(): String? = getParams.getTradeParams().getMerchantInfo()?.merchant_id
            override fun getAppId(): String? = getParams.getTradeParams().getMerchantInfo()?.app_id
            // The recommend scene holds whenever the page has any recommend info at all.
            override fun isRecommendScene(): Boolean = getParams.getTradeParams().getRecommendInfo() != null
        }
        vmContext.pluginParams.verifyIdParams = object : UnifyPreVerifyVMContext.VerifyIdParams {
            override fun getUid(): String = getParams.getUserParams().getUid().orEmpty()
        }
        // The steps this build has: the password and the fingerprint (which falls back to the password).
        registerVerifyVM(UnifyPreVerifyType.VERIFY_TYPE_PWD) { UnifyPreVerifyPasswordVM(it) }
        // Types without a registered factory get no step: getVerifyVM returns null for them.
        registerVerifyVM(UnifyPreVerifyType.VERIFY_TYPE_FINGERPRINT) { UnifyPreVerifyFingerprintVM(it) }
    }

    /** The verify the server proposes for [assetInfo] (the used asset when null). */
    fun getPreVerifyType(assetInfo: AssetInfoBean?): UnifyPreVerifyType {
        // A null argument falls back to the page's used asset, which may also be null.
        val asset = assetInfo ?: getParams.getPaymentParams().getUsedAssetInfo()
        // Checked in order: a disabled asset gives UNKNOWN even when the user has a password;
        // otherwise a pwd status of "1" gives PWD; anything else, null included, gives
        // SKIP_VERIFY. For example, an enabled asset with status "0" gives SKIP_VERIFY.
        return when {
            asset != null && !asset.isEnable() -> UnifyPreVerifyType.VERIFY_TYPE_UNKNOWN
            getParams.getUserParams().getPwdStatus() == "1" -> UnifyPreVerifyType.VERIFY_TYPE_PWD
            else -> UnifyPreVerifyType.VERIFY_TYPE_SKIP_VERIFY
        }
    }

    /**
     * The strategy for [type] (the proposed type when null): the top-right button switches to the
     * type its action names.
     */
    fun getPreVerifyStrategy(type: UnifyPreVerifyType?): PreVerifyTypeStrategy {
        val defaultType = getPreVerifyType(null)
        val btn = getParams.getUiParams().getTopRightBtnInfo()
        // A missing button, or one whose action maps to UNKNOWN, gives no second type.
        val second = UnifyPreVerifyType.fromBtnInfo(btn).takeIf { it != UnifyPreVerifyType.VERIFY_TYPE_UNKNOWN }
        return PreVerifyTypeStrategy(
            verifyType = type ?: defaultType,
            secondType = second,
            defaultType = defaultType,
            rightButtonText = btn?.desc,
        )
    }

    fun getPreferredVerifyType(): UnifyPreVerifyType = getPreVerifyType(null)

    /**
     * True when type is either the proposed type or the top-right button's second type.
     */
    fun hasPreVerifyType(type: UnifyPreVerifyType): Boolean =
        getPreferredVerifyType() == type || getPreVerifyStrategy(null).secondType == type

    /**
     * Null, UNKNOWN and CLIENT_DEGRADE count as disabled; any other type counts as enabled, even
     * one with no registered step.
     */
    fun isTypeEnabled(type: UnifyPreVerifyType?): Boolean =
        type != null && type != UnifyPreVerifyType.VERIFY_TYPE_UNKNOWN && type != UnifyPreVerifyType.VERIFY_TYPE_CLIENT_DEGRADE

    /** The name of the verify shown to the user (tracking "verify_default_name"). */
    fun getPreVerifyCopyWriting(): String = (activeVerifyType ?: getPreferredVerifyType()).toCheckName()

    /**
     * Unlike getPreVerifyCopyWriting, this ignores the running step and names the proposed type
     * every time.
     */
    fun getDefaultVerifyName(): String = getPreferredVerifyType().toCheckName()

    /** The title the home page shows while [type] verifies; null: the page's own title. */
    fun getVerifyTitle(type: UnifyPreVerifyType?): String? =
        if (type == UnifyPreVerifyType.VERIFY_TYPE_PWD) getParams.getUiParams().getBackTopRightBtnInfo()?.desc?.takeIf { it.isNotEmpty() } else null

    /** The step of [type], made on first use; null when this build has none for it. */
    fun getVerifyVM(type: UnifyPreVerifyType?): UnifyPreVerifyBaseVM? {
        type ?: return null
        // A cached step is reused, so it keeps its state across starts until release clears the
        // map.
        verifyViewModels[type]?.let { return it }
        // Without a factory nothing is cached, so a later call tries the factory map again.
        val vm = vmFactories[type]?.invoke(vmContext) ?: return null
        verifyViewModels[type] = vm
        return vm
    }

    /**
     * Both aliases share the same lazy cache as getVerifyVM.
     */
    fun getViewModel(type: UnifyPreVerifyType?): UnifyPreVerifyBaseVM? = getVerifyVM(type)

    fun getPreVerifyVM(type: UnifyPreVerifyType?): UnifyPreVerifyBaseVM? = getVerifyVM(type)

    /** Registers how the step of [type] is made. */
    fun registerVerifyVM(type: UnifyPreVerifyType, factory: (UnifyPreVerifyVMContext) -> UnifyPreVerifyBaseVM) {
        // A later registration replaces the factory but not a step already cached for that type.
        vmFactories[type] = factory
    }

    /** Starts the step of [type] ([source]: what started it), stopping the one that ran. */
    fun startPreVerify(type: UnifyPreVerifyType, source: String?, extData: JSONObject?) {
        // Read before the new step is made, so previous is the step of the last started type, even
        // if that step was stopped since.
        val previous = currentVerifyType?.let { verifyViewModels[it] }
        val vm = getVerifyVM(type)
        CJLogger.i(TAG, "startPreVerify $type from $source, vm=${vm != null}")
        // The old step is cancelled only when it is a different step; restarting the same type
        // does not cancel it.
        if (previous != null && previous !== vm) previous.onCancel()
        currentVerifyType = type
        // running is set even when the type has no step, so isPreVerifying returns true for such a
        // type.
        running = true
        val trade = getParams.getTradeParams()
        // hostInfo is refreshed from the page's trade params on every start.
        vmContext.pluginParams.hostInfo = trade.getHostInfo()
        // A step started again keeps the step it was switched from (it was not switched from itself).
        vm?.init(if (previous === vm) vm.fromVM else previous, type, (extData ?: JSONObject()).put("popSource", source.orEmpty()))
    }

    /**
     * True only between a start and the next stopVerify, backToCashierHome or release.
     */
    fun isPreVerifying(): Boolean = activeVerifyType != null

    fun isPreVerifyHandling(): Boolean = handling

    /** A step's result goes to the trade confirm: its answer is the step's to handle. */
    fun setPreVerifyHandling(value: Boolean) {
        handling = value
    }

    /** The running step takes the trade confirm's [result] first (its own error dialog, retry ...). */
    fun handleCashierResult(result: CJUnifyPayCashierResultResponseBean?): Boolean {
        // handling is cleared before the step sees the result.
        handling = false
        // The step of the last started type gets the result whether or not it still runs; with no
        // step, or when the step returns false, the page handles the result itself.
        val handled = currentVerifyType?.let { verifyViewModels[it] }?.handleResponse(result) == true
        // Only a handled result makes the page show again.
        if (handled) showPage()
        return handled
    }

    /** The trade confirm failed with no message: the step that ran lets the user try again. */
    fun handleTradeConfirmNoMessage() {
        handling = false
        // With no current step nothing is notified, but the page is still asked to show again.
        currentVerifyType?.let { verifyViewModels[it] }?.onNetworkError()
        showPage()
    }

    /** The trade confirm's end hid the page: it shows again with what the step set (tip, dialog). */
    private fun showPage() = listener.onPreVerifyAction(PreVerifyAction.SET_LOADING_STATUS, JSONObject().put("show", true))

    /** Back from a step that was switched to (e.g. the password after the fingerprint): the first step shows again. */
    fun interceptBackPress(): Boolean {
        // Only a running step can take the back key.
        val vm = activeVerifyType?.let { verifyViewModels[it] } ?: return false
        // A step with no fromVM was started directly, so the back key goes to the page.
        val from = vm.fromVM ?: return false
        vm.onCancel()
        // Setting the type first makes startPreVerify see the from step as both previous and new,
        // so it does not cancel that step and initializes it again with its own fromVM.
        currentVerifyType = from.getPreVerifyType()
        startPreVerify(from.getPreVerifyType(), "back", null)
        // The page is told of the type change with null data.
        listener.onPreVerifyTypeChanged(from.getPreVerifyType(), getPreVerifyStrategy(from.getPreVerifyType()), null)
        return true
    }

    /** The step of [type] takes the back key only while it was switched to; see [interceptBackPress]. */
    fun interceptBackPressForType(type: UnifyPreVerifyType?): Boolean = type != null && type == activeVerifyType && interceptBackPress()

    fun stopVerify() {
        // A step that was already stopped is not cancelled again; currentVerifyType is kept, so a
        // later confirm answer can still reach that step.
        if (running) currentVerifyType?.let { verifyViewModels[it] }?.onCancel()
        running = false
        handling = false
    }

    /** Back to the home page: the steps' pages and alerts close, the steps stop. */
    fun backToCashierHome() {
        commonDialog?.dismissDialog()
        stopVerify()
        // With the type forgotten, the next start has no previous step, and a later confirm answer
        // reaches no step.
        currentVerifyType = null
    }

    /**
     * The home page's views go back (its loading ends, the home page's resetViews): no confirm
     * waits with a step's proof now, but the step that ran stays, to take the confirm's answer.
     */
    fun reset() {
        handling = false
    }

    fun resetPreVerify() = reset()

    fun resetVerify() = reset()

    fun clearPreVerify() = reset()

    fun release() {
        // The running step is cancelled before the cache is cleared, so it does not stay running
        // after release.
        stopVerify()
        // Only the steps are dropped; the factories stay, so a later getVerifyVM makes new steps.
        verifyViewModels.clear()
        currentVerifyType = null
        handling = false
    }

    private companion object {
        const val TAG = "CJUnifyPreVerifyManager"
    }
}
