/*
 * Keeps at most one verify session, in a process-wide singleton. start asks query_verify_info for
 * the method list, and onVerifyInfo picks the first method that the caller's CustomizedConfig
 * allows and whose bean is valid. run then hands that method to the verify page, the face guide,
 * the fingerprint service or the certificate store. The verify page calls attachPage, then
 * submitInput, onPopupButton or cancel. Every path ends in finish, which clears the session and
 * the config, closes the page and answers the caller. Each network answer checks that its session
 * is still the current one, so late answers for a replaced verify are dropped.
 */
package com.android.ttcjpaysdk.verify.base

import android.app.Activity
import android.content.Context
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.encrypt.CJEncryptScene
import com.android.ttcjpaysdk.base.encrypt.CJPayEncryptHelper
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.base.router.CJPayRouterAPI
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.CustomizedConfig
import com.android.ttcjpaysdk.base.service.DyVerifyFlow
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.base.service.ICJPayFingerprintService
import com.android.ttcjpaysdk.base.service.ICJPayFingerprintVerifyCallback
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.facelive.core.CJPayFaceLiveManager
import com.android.ttcjpaysdk.verify.constants.DyVerifyResultCode
import com.android.ttcjpaysdk.verify.data.DyVerify3DS
import com.android.ttcjpaysdk.verify.data.DyVerifyBase
import com.android.ttcjpaysdk.verify.data.DyVerifyCert
import com.android.ttcjpaysdk.verify.data.DyVerifyFace
import com.android.ttcjpaysdk.verify.data.DyVerifyFingerPrint
import com.android.ttcjpaysdk.verify.data.DyVerifyMsg
import com.android.ttcjpaysdk.verify.data.DyVerifyPassword
import com.android.ttcjpaysdk.verify.data.DyVerifyPopup
import com.android.ttcjpaysdk.verify.data.PopupButtonInfo
import com.android.ttcjpaysdk.verify.view.CJPayDyVerifyActivity
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

/**
 * The SDK's risk-verify centre. For a verify id it asks the backend which verify methods apply,
 * runs the first valid one that the caller allows (password or SMS code on the verify page, a
 * popup, the face SDK, the fingerprint, the certificate store) and answers the caller once, with a
 * [DyVerifyResultCode] and the [DyVerifyFlow.value] of the method.
 */
object DyVerifyCenter {
    private const val TAG = "DyVerifyCenter"
    /**
     * Risk API names; post turns each one into the BDPAY URL and the form data.
     */
    const val API_QUERY_VERIFY_INFO = "bytepay.risk.query_verify_info"
    const val API_VERIFY_PASSWORD = "bytepay.risk.verify_password"
    const val API_VERIFY_SMS = "bytepay.risk.verify_sms"
    /**
     * Success code of the risk APIs; any other code from query_verify_info fails the verify.
     */
    private const val CODE_OK = "MP000000"
    /** Wrong password or SMS code: the answer carries remain_retry_count. */
    const val CODE_WRONG_INPUT = "MP020403"

    /** What the running verify's caller asked for; null when none runs. */
    @JvmStatic
    var customizedConfig: CustomizedConfig? = null
        /**
         * Set by start and cleared by finish; isAllowed reads it while the method is being picked.
         */
        private set

    /** The certificate store of the device (outside system), set by the SDK init. */
    @JvmStatic
    var certStore: DyVerifyCertStore? = null

    /** One method of the backend's verify list: its type name, its product and its bean. */
    class VerifyMethod(val type: String, val flow: DyVerifyFlow?, val bean: DyVerifyBase)

    /**
     * One verify run: the caller's inputs, plus the chosen method and the verify page, both filled
     * in later. Callbacks capture their Session and compare it with session by identity, so a
     * replaced run can neither answer twice nor answer for the new one.
     */
    private class Session(
        val context: Context?,
        val verifyId: String,
        val authToken: String,
        val callback: ICJPayDyVerifyService.IDyVerifyCallback
    ) {
        var method: VerifyMethod? = null
        var page: Activity? = null
    }

    /**
     * Only start sets it and only finish clears it; null between verifies.
     */
    private var session: Session? = null

    /** The method that the verify page shows; null when no verify runs. */
    @JvmStatic
    val currentMethod: VerifyMethod?
        get() = session?.method

    /**
     * Replaces any running session, stores the caller's config and posts the verify id and token
     * to query_verify_info; the reply reaches onVerifyInfo only while this session is still the
     * current one.
     */
    fun start(
        context: Context?, verifyId: String, authToken: String,
        callback: ICJPayDyVerifyService.IDyVerifyCallback, config: CustomizedConfig?
    ) {
        // A new verify takes the place of a running one, whose caller gets a cancel.
        session?.let { finish(it, DyVerifyResultCode.CJ_PAY_DY_VERIFY_CANCEL.first, "replaced by a new verify", "", null) }
        val s = Session(context, verifyId, authToken, callback)
        session = s
        customizedConfig = config
        val biz = JSONObject().put("verify_id", verifyId).put("verify_token", authToken)
        post(API_QUERY_VERIFY_INFO, biz, "", "", object : ICJPayCallback {
            override fun onResponse(json: JSONObject) {
                // The answer may wrap its fields in a "response" object or carry them at the top
                // level; both are read the same way.
                if (session === s) onVerifyInfo(s, json.optJSONObject("response") ?: json)
            }

            override fun onFailure(json: JSONObject) {
                // No session check here, but finish ignores a session that is no longer the
                // current one.
                finish(s, DyVerifyResultCode.CJ_PAY_DY_VERIFY_FAIL.first, json.optString("error_message"), "", null)
            }
        })
    }

    /**
     * Every risk call goes out as a form post to the BDPAY host, with the biz JSON as text and the
     * given app and merchant ids, which are empty for the verify info query.
     */
    private fun post(api: String, biz: JSONObject, appId: String, merchantId: String, callback: ICJPayCallback) {
        val url = CJPayParamsUtils.getHttpUrl(api, CJPayParamsUtils.HostAPI.BDPAY)
        CJPayNetworkManager.postForm(
            url, CJPayParamsUtils.getHttpData(api, biz.toString(), appId, merchantId),
            CJPayParamsUtils.getNetHeaderData(url, api, null), callback
        )
    }

    /**
     * Example: for verify_list [sms, face] with verifyTypes holding only "face", isAllowed skips
     * sms, because its flow value "sms" is not in the list, and face runs. An item with an unknown
     * type, or one whose bean fails to parse, is dropped before any check.
     */
    private fun onVerifyInfo(s: Session, response: JSONObject) {
        if (response.optString("code") != CODE_OK) {
            finish(s, DyVerifyResultCode.CJ_PAY_DY_VERIFY_FAIL.first, response.optString("msg"), "", null)
            return
        }
        val list = response.optJSONArray("verify_list")
        // The sequence is lazy, so items after the first allowed and valid one are not parsed. A
        // missing verify_list gives zero items, and the verify fails below.
        val method = (0 until (list?.length() ?: 0)).asSequence()
            .mapNotNull { list?.optJSONObject(it)?.let(::parseMethod) }
            .firstOrNull { isAllowed(it) && isValid(it) }
        if (method == null) {
            finish(s, DyVerifyResultCode.CJ_PAY_DY_VERIFY_FAIL.first, "no valid verify method", "", null)
            return
        }
        // Stored before run, so the verify page that run opens finds the method through attachPage
        // or currentMethod.
        s.method = method
        CJLogger.i(TAG, "verify ${s.verifyId} with ${method.type}")
        run(s, method)
    }

    /** The bean of one verify_list item, by its type; null for a type the SDK does not know. */
    @JvmStatic
    fun parseMethod(item: JSONObject): VerifyMethod? {
        val type = item.optString("type")
        val cls = when (type) {
            "password" -> DyVerifyPassword::class.java
            "sms" -> DyVerifyMsg::class.java
            "face" -> DyVerifyFace::class.java
            "fingerprint" -> DyVerifyFingerPrint::class.java
            "cert" -> DyVerifyCert::class.java
            "3ds" -> DyVerify3DS::class.java
            "popup" -> DyVerifyPopup::class.java
            else -> return null
        }
        // An item the parser cannot turn into a bean is dropped, just like an unknown type.
        val bean = CJPayJsonParser.fromJson(item, cls) ?: return null
        // flow is the DyVerifyFlow whose value equals the type string, or null when no value does.
        return VerifyMethod(type, DyVerifyFlow.values().find { it.value == type }, bean)
    }

    /** Methods that are no verify product (popup, 3DS) always pass; products pass the caller's list. */
    private fun isAllowed(method: VerifyMethod): Boolean {
        // With no config, or a config whose verifyTypes is null, every method is allowed.
        val types = customizedConfig?.verifyTypes ?: return true
        return method.flow == null || method.flow.value in types
    }

    /**
     * Each bean checks itself; a popup is checked for the PASSWORD flow, and a bean of any other
     * class is never valid.
     */
    @JvmStatic
    fun isValid(method: VerifyMethod): Boolean = when (val bean = method.bean) {
        is DyVerifyPassword -> bean.isValid()
        is DyVerifyMsg -> bean.isValid()
        is DyVerifyFace -> bean.isValid()
        is DyVerifyFingerPrint -> bean.isValid()
        is DyVerifyCert -> bean.isValid()
        is DyVerify3DS -> bean.isValid()
        is DyVerifyPopup -> bean.isValid(DyVerifyFlow.PASSWORD)
        else -> false
    }

    /**
     * Without the caller's context, the application context is used, both for routing to the
     * verify page and for the face and fingerprint checks.
     */
    private fun run(s: Session, method: VerifyMethod) {
        val context = s.context ?: CJPayHostInfo.applicationContext
        when (val bean = method.bean) {
            is DyVerifyPassword, is DyVerifyMsg, is DyVerifyPopup ->
                CJPayRouterAPI.getInstance().build(CJPayDyVerifyActivity::class.java).navigation(context)
            is DyVerifyFace -> runFace(s, context, bean)
            is DyVerifyFingerPrint -> runFingerprint(s, context, bean)
            is DyVerifyCert -> {
                // certStore is read once, so the store that is null-checked is the same one that
                // gets called.
                val store = certStore
                if (store == null) {
                    finish(s, DyVerifyResultCode.CJ_PAY_DY_VERIFY_FAIL.first, "no certificate store", DyVerifyFlow.CERT.value, null)
                } else {
                    // The store gets an Activity only when the context is one; the application
                    // context gives null.
                    store.certSign(context as? Activity, object : ICJPayDyVerifyService.IDyVerifyCallback {
                        override fun onResult(code: Int, msg: String, curVerifyProduct: String, extra: String?) =
                            finish(s, code, msg, curVerifyProduct, extra)
                    })
                }
            }
            // The 3DS page of the card's bank has no place in this SDK build.
            else -> finish(s, DyVerifyResultCode.CJ_PAY_DY_VERIFY_FAIL.first, "${method.type} is not supported", "", null)
        }
    }

    /** The SDK's face check: its guide page (with the agreement when unsigned), then the face SDK. */
    private fun runFace(s: Session, context: Context?, bean: DyVerifyFace) {
        // Passes the URL params, together with the bean's app and merchant ids, as one map.
        val urlParams = bean.verify_url_params
        val params = mapOf(
            "member_biz_order_no" to urlParams.member_biz_order_no,
            "live_route" to urlParams.live_route,
            "is_signed" to urlParams.is_signed,
            "source" to urlParams.source,
            "risk_source" to urlParams.risk_source,
            "configuration_params" to urlParams.configuration_params,
            "app_id" to bean.app_id,
            "merchant_id" to bean.merchant_id
        )
        // Only is_signed equal to "1" gives true for the flag argument; any other value, including
        // an empty one, gives false.
        CJPayFaceLiveManager.startFaceGuide(context, params, urlParams.is_signed == "1", urlParams.configuration_params) { code, msg, data ->
            val result = when (code) {
                CJPayFaceLiveManager.RESULT_SUCCESS -> DyVerifyResultCode.SUCCESS.first
                CJPayFaceLiveManager.RESULT_CANCEL -> DyVerifyResultCode.CJ_PAY_DY_VERIFY_CANCEL.first
                else -> DyVerifyResultCode.CJ_PAY_DY_VERIFY_FAIL.first
            }
            finish(s, result, msg, DyVerifyFlow.FACE.value, data.takeIf { code == CJPayFaceLiveManager.RESULT_SUCCESS })
        }
    }

    /**
     * Fails at once, before any prompt, when no fingerprint service is registered or the service
     * reports that fingerprint is not enabled locally for the bean's uid.
     */
    private fun runFingerprint(s: Session, context: Context?, bean: DyVerifyFingerPrint) {
        val service = CJPayServiceManager.getInstance().getIService(ICJPayFingerprintService::class.java)
        if (service == null || !service.isLocalEnableFingerprint(context, bean.uid, true)) {
            finish(s, DyVerifyResultCode.CJ_PAY_DY_VERIFY_FAIL.first, "fingerprint not enabled", DyVerifyFlow.FINGERPRINT.value, null)
            return
        }
        service.verifyFingerprint(bean.uid, object : ICJPayFingerprintVerifyCallback {
            // The data of a success is not passed on; extra stays null.
            override fun onVerifySucceeded(data: String) =
                finish(s, DyVerifyResultCode.SUCCESS.first, DyVerifyResultCode.SUCCESS.second, DyVerifyFlow.FINGERPRINT.value, null)

            override fun onVerifyFailed(errorCode: Int, errString: String) =
                finish(s, DyVerifyResultCode.CJ_PAY_DY_VERIFY_FAIL.first, errString, DyVerifyFlow.FINGERPRINT.value, null)
        })
    }

    /** The verify page shows itself for the running method. */
    @JvmStatic
    fun attachPage(page: Activity): VerifyMethod? {
        // Returns null when no verify runs. Storing the page lets finish close it, whichever path
        // ends the verify.
        val s = session ?: return null
        s.page = page
        return s.method
    }

    /**
     * Sends the password or SMS code typed on the verify page. [onWrongInput] gets the tries left
     * when the backend says the input was wrong; any other answer ends the verify.
     */
    @JvmStatic
    fun submitInput(input: String, onWrongInput: (remainCount: Int, msg: String) -> Unit) {
        // Does nothing while no verify runs or no method has been chosen yet.
        val s = session ?: return
        val method = s.method ?: return
        val bean = method.bean
        val isPassword = bean is DyVerifyPassword
        // A DyVerifyPassword bean goes to verify_password with pwd; every other bean goes to
        // verify_sms with sms_code.
        val api = if (isPassword) API_VERIFY_PASSWORD else API_VERIFY_SMS
        // The id and token are those that start was called with; the other fields come from the
        // chosen method's bean.
        val biz = JSONObject()
            .put("verify_id", s.verifyId)
            .put("verify_token", s.authToken)
            .put("member_biz_order_no", bean.member_biz_order_no)
            .put("verify_trace_id", bean.verify_trace_id)
            .put("verify_params", bean.verify_params)
        if (isPassword) {
            // Encrypted where the SDK's encryption is on for this scene; sent as typed otherwise.
            val scene = CJEncryptScene.TRADE_VERIFY
            biz.put("pwd", if (CJPayEncryptHelper.isEncryptEnabled(scene)) CJPayEncryptHelper.encryptData(scene, input, null, "dy verify", "pwd") else input)
        } else {
            biz.put("sms_code", input)
        }
        // Sent with the bean's app and merchant ids, unlike the verify info query.
        post(api, biz, bean.app_id, bean.merchant_id, object : ICJPayCallback {
            override fun onResponse(json: JSONObject) {
                // An answer for a replaced or ended verify is dropped without any callback.
                if (session !== s) return
                val response = json.optJSONObject("response") ?: json
                when (response.optString("code")) {
                    CODE_OK -> finish(s, DyVerifyResultCode.SUCCESS.first, DyVerifyResultCode.SUCCESS.second, method.flow?.value.orEmpty(), null)
                    // Wrong input keeps the session, so the page can call submitInput again; a
                    // missing remain_retry_count reads as 0.
                    CODE_WRONG_INPUT -> onWrongInput(response.optInt("remain_retry_count"), response.optString("msg"))
                    else -> finish(s, DyVerifyResultCode.CJ_PAY_DY_VERIFY_FAIL.first, response.optString("msg"), method.flow?.value.orEmpty(), null)
                }
            }

            override fun onFailure(json: JSONObject) {
                // A network failure ends the verify with the chosen method's flow value, or ""
                // when the method has none.
                finish(s, DyVerifyResultCode.CJ_PAY_DY_VERIFY_FAIL.first, json.optString("error_message"), method.flow?.value.orEmpty(), null)
            }
        })
    }

    /**
     * A popup button was clicked: its value names the [PopupButtonInfo.DyPopupValue] whose code
     * answers the caller. A link button opens its url instead and the verify ends unanswered.
     */
    @JvmStatic
    fun onPopupButton(button: PopupButtonInfo): PopupButtonInfo.DyPopupValue? {
        val s = session ?: return null
        // The button value is matched against each motion, or against each name with case ignored;
        // a value that matches nothing falls back to CANCEL, so every click ends the session.
        val value = PopupButtonInfo.DyPopupValue.values().find { it.motion == button.value || it.name.equals(button.value, true) }
            ?: PopupButtonInfo.DyPopupValue.CANCEL
        // The matched value's motion, not the button's text, becomes the message the caller
        // receives.
        finish(s, value.callbackType, value.motion, "", null)
        return value
    }

    /** The user left the verify page. */
    @JvmStatic
    fun cancel() {
        val s = session ?: return
        // The flow value is the running method's, or "" before a method has been chosen.
        finish(s, DyVerifyResultCode.CJ_PAY_DY_VERIFY_CANCEL.first, DyVerifyResultCode.CJ_PAY_DY_VERIFY_CANCEL.second, s.method?.flow?.value.orEmpty(), null)
    }

    /**
     * Acts only for the current session; a second finish, or one for a replaced session, returns.
     * State is cleared before the callback, so the caller may start a new verify from inside
     * onResult without this call ending it.
     */
    private fun finish(s: Session, code: Int, msg: String, flow: String, extra: String?) {
        if (session !== s) return
        session = null
        customizedConfig = null
        // Closes the verify page only when one is attached and it is not already finishing.
        s.page?.takeIf { !it.isFinishing }?.finish()
        CJLogger.i(TAG, "verify ${s.verifyId} ends with $code $msg")
        // The NOT_CALLBACK code ends the session silently: the state is cleared and the page
        // closed, but the caller hears nothing.
        if (code != DyVerifyResultCode.CJ_PAY_DY_VERIFY_NOT_CALLBACK.first) {
            s.callback.onResult(code, msg, flow, extra)
        }
    }
}
