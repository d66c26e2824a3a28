/*
 * Holds what all pre-verify steps of one cashier share: the page context, one mutable Data object
 * and the handler the steps report to. Steps send results, page requests and type switches through
 * ResultHandler, read order values through CommonBizParams and VerifyIdParams, and read or write
 * the track and pay fields in Data. Because pluginParams is a single instance, a flag one step
 * sets, such as hasShownFingerprint, is seen by every later step of the same cashier.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify

import android.content.Context
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.thirdparty.data.CJPayProcessInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyAction
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyResultAction
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.base.UnifyPreVerifyBaseVM
import com.android.ttcjpaysdk.thirdparty.verify.params.VerifyForgetPwdParams
import org.json.JSONObject

/**
 * What every pre-verify view model of one cashier shares: the page context, the verify data the
 * cashier fills in ([pluginParams]) and the handler (the pre-verify manager) that receives the results.
 */
class UnifyPreVerifyVMContext(
    val context: Context,
    private val resultHandler: ResultHandler,
    val pluginParams: Data = Data(),
) {
    /**
     * The handler stays private and is reached only through this getter; the base step calls it in
     * requestVerify and switchVerifyType.
     */
    fun getResultHandler(): ResultHandler = resultHandler

    /** Implemented by the pre-verify manager. */
    interface ResultHandler {
        /** A step ended with [action]; for CHECK_BY_SERVER [data] holds the verify fields of the trade confirm. */
        fun onVerifyResult(action: PreVerifyResultAction, data: JSONObject)

        /** A step asks the page for [action] (loading, confirm button, title bar). */
        fun onVerifyAction(action: PreVerifyAction, data: JSONObject) {}

        /** [from] hands the verify over to [type] (e.g. password to fingerprint), [data] holding the switch's extras. */
        fun onSwitchVerifyType(from: UnifyPreVerifyBaseVM, type: UnifyPreVerifyType, data: JSONObject)
    }

    /** The order-side values a verify step reads. */
    interface CommonBizParams {
        /**
         * May be null, so a step reading it must cope with an order that carries no process info.
         */
        fun getProcessInfo(): CJPayProcessInfo?
        fun getMerchantId(): String?
        fun getAppId(): String?

        /** The method was recommended to the user (face verify then reports another source). */
        fun isRecommendScene(): Boolean = false
    }

    interface VerifyIdParams {
        /**
         * Non-null, unlike the nullable getters of CommonBizParams.
         */
        fun getUid(): String
    }

    /** Why the biometric verify fell back, and how, as reported with the password step. */
    class TrackInfo {
        var fingerDegradeReason: String = ""
        var isActiveCancelFinger: Boolean = false
        var isFingerprintAdded: Boolean = false
    }

    class PayInfo {
        var sms_verify_mobile_mask: String = ""
        var verify_desc: String = ""
    }

    /**
     * The context builds one by default, and the cashier fills its nullable fields after
     * construction, so any of them may still be null when a step reads it.
     */
    class Data {
        var commonBizParams: CommonBizParams? = null
        var verifyIdParams: VerifyIdParams? = null
        var hostInfo: CJPayHostInfo? = null
        var payInfo: PayInfo? = null
        /**
         * A val: the same TrackInfo lives as long as this Data, and steps change its fields rather
         * than replace it.
         */
        val trackInfo = TrackInfo()
        var customerServiceUrl: String = ""
        var forgetPwdParams: VerifyForgetPwdParams? = null

        /** Set once a fingerprint dialog was shown in this cashier. */
        var hasShownFingerprint: Boolean = false

        /** The fingerprint key is read the standard way (false after a fingerprint change). */
        var isAesUseStandard: Boolean = false
    }
}
