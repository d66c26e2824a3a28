/*
 * Supports a full-page face verification flow. It defines numeric result codes paired with
 * messages, a running flag shared across instances, and an optional event-bus observer reference.
 * The three onReceive handlers inspect an event and the liveRoute channel string, then may call
 * notifyTask with a code and an optional JSON payload. After notifying, they call release, which
 * clears the flag, unregisters the stored observer and releases the face check service. An event
 * that a handler ignores leaves everything registered.
 */
package com.android.ttcjpaysdk.base.h5.utils

import android.util.Pair

import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.eventbus.Observer
import com.android.ttcjpaysdk.base.framework.event.CJNotifyPayNewCardCancelFaceEvent
import com.android.ttcjpaysdk.base.framework.event.CJPayConfirmAfterGetFaceDataEvent
import com.android.ttcjpaysdk.base.framework.event.CJPayFinishH5ActivityEvent
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayFaceCheckService

import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

class CJPayFaceVerifyFullPageHelper {

    /**
     * Plain holder whose fields default to empty strings; FaceVerifyFullPageObserver reads
     * liveRoute from it to choose channel handling.
     */
    class JSBFaceVerifyParams {
        var appId: String = ""
        var sceneCode: String = ""
        var merchantId: String = ""
        var userId: String = ""
        var verifySource: String = ""
        var liveRoute: String = ""
        var extraInfo: String = ""
        var extraData: String = ""
        var errorCode: String = ""
        var errorMessage: String = ""
        var miniParams: Map<String, String>? = null
        var orderId: String = ""
        var serverSource: String = ""
        var extra1: String = ""
        var extra2: String = ""
        var extraParams: Map<String, String>? = null
    }

    val tag = CJPayFaceVerifyFullPageHelper::class.java.simpleName

    companion object {
        /**
         * Each pair holds a numeric code in first and a message in second; the handlers pass only
         * the code to notifyTask.
         */
        val successPair = Pair(0, "\u4eba\u8138\u9a8c\u8bc1\u6210\u529f")
        val cancelPair = Pair(1, "\u4eba\u8138\u9a8c\u8bc1\u53d6\u6d88")
        val failedPair = Pair(2, "\u4eba\u8138\u9a8c\u8bc1\u5931\u8d25")
        val invalidParamsPair = Pair(3, "\u8bf7\u6c42\u53c2\u6570\u9519\u8bef")
        val unknownErrorPair = Pair(4, "\u672a\u77e5\u9519\u8bef")
        /**
         * Lives in the companion, so all helper instances share one flag; release resets it to
         * false.
         */
        var verifyRunning = AtomicBoolean(false)

        @JvmStatic
        private fun buildFailureJson(): JSONObject = JSONObject().apply {
            safePut("code", unknownErrorPair.first)
            safePut("msg", unknownErrorPair.second)
        }

        @JvmStatic
        fun buildFailureParams(): HashMap<String, Any> = HashMap<String, Any>().apply {
            putAll(CJPayXBridgeUtils.toMap(buildFailureJson()))
        }

        @JvmStatic
        fun defaultResult(): HashMap<String, Any> = buildFailureParams()
    }

    var eventListener: Observer? = null

    private fun unregisterObserver() {
        eventListener?.let {
            EventManager.unregister(it)
        }
        // Clearing the reference means a second release does not unregister anything again.
        eventListener = null
    }

    /**
     * Each handler calls this right after notifying, so the registered observer stops receiving
     * events once a result has been reported.
     */
    fun release() {
        verifyRunning.set(false)
        unregisterObserver()
        CJPayServiceManager.getInstance().getIService(ICJPayFaceCheckService::class.java)?.release()
    }

    /**
     * Channel checks are exact, case-sensitive string comparisons against liveRoute.
     */
    private fun isAiLabChannel(channel: String): Boolean = "AILABFIA" == channel

    private fun isAliyunChannel(channel: String): Boolean = "ALIYUNFIA" == channel

    private fun isKskjChannel(channel: String): Boolean = "KSKJFIA" == channel

    /**
     * 校验 agreement_desc 和 agreement_url 均不为空
     *
     * status 为 true 时不校验
     */
    fun isAgreementValid(jsonData: String?, status: Boolean): Boolean {
        try {
            // The blank check runs before status, so null or blank data returns false even when
            // status is true.
            if(jsonData.isNullOrBlank()) {
                return false
            }
            if(status) {
                return true
            }
            // optString returns an empty string for a missing key, which then fails the isNotBlank
            // check; malformed JSON is caught and returns false.
            val description = JSONObject(jsonData).optString("agreement_desc")
            val agreementUrl = JSONObject(jsonData).optString("agreement_url")
            return description.isNotBlank() && agreementUrl.isNotBlank()
        }catch (ex: Exception) {
        }
        return false
    }

    fun onReceiveCJPayFinishH5ActivityEvent(event: CJPayFinishH5ActivityEvent, liveRoute: String,
                                            notifyTask: (Int, JSONObject?) -> Unit) {
        // Only the KSKJ channel reacts to finish-H5 events, and only those from bullet or face H5;
        // it reports failure code 2 with no payload.
        if(isKskjChannel(liveRoute)) {
            if(event.isFromBullet() || event.isFromFaceH5()) {
                notifyTask.invoke(failedPair.first, null)
                release()
            }
        }
    }

    fun onReceiveCJNotifyPayNewCardCancelFaceEvent(event: CJNotifyPayNewCardCancelFaceEvent, liveRoute: String,
                                                   notifyTask: (Int, JSONObject?) -> Unit) {
        // Cancellation is checked first and applies to every route, reporting code 1.
        if(event.isFaceVerifyCancel) {
            notifyTask.invoke(cancelPair.first, null)
            release()
        }else if(isAiLabChannel(liveRoute) || isAliyunChannel(liveRoute) || isKskjChannel(liveRoute)) {
            val resultJson = JSONObject().apply {
                safePut("error_code", event.errorCode ?: "")
                safePut("error_msg", event.errorMsg ?: "")
            }
            val failData = JSONObject().apply {
                safePut("cert_sdk_data", resultJson)
            }
            // Example: for liveRoute "ALIYUNFIA" with null errorCode and errorMsg, the payload is
            // {"cert_sdk_data":{"error_code":"","error_msg":""}}; for KSKJ it is null.
            notifyTask.invoke(failedPair.first, if(isAiLabChannel(liveRoute) || isAliyunChannel(liveRoute)) {
                failData
            }else {
                null
            })
            release()
        }
    }

    fun onReceiveCJPayConfirmAfterGetFaceDataEvent(event: CJPayConfirmAfterGetFaceDataEvent, liveRoute: String,
                                                   notifyTask: (Int, JSONObject?) -> Unit) {
        // The success payload nests ticket and face_data under cert_sdk_data and adds
        // verify_response only when it is non-null.
        if(isAiLabChannel(liveRoute) || isAliyunChannel(liveRoute)) {
            val resultJson = JSONObject().apply {
                safePut("ticket", event.ticket)
                safePut("face_data", event.sdkData)
            }
            val faceData = JSONObject().apply {
                safePut("cert_sdk_data", resultJson)
                event.verifyResponse?.let {
                    safePut("verify_response", it)
                }
            }
            notifyTask.invoke(successPair.first, faceData)
            release()
        }else if(isKskjChannel(liveRoute)) {
            // KSKJ reports success only for events from bullet or H5; the payload is null when
            // there is no verify response, and other sources are ignored without a release.
            if(event.isFromBullet() || event.isFromH5()) {
                val response = event.verifyResponse
                val facePayload = response?.let {
                    JSONObject().apply { safePut("verify_response", it) }
                }
                notifyTask.invoke(successPair.first, facePayload)
                release()
            }
        }else {
            notifyTask.invoke(failedPair.first, null)
            release()
        }
    }
}
