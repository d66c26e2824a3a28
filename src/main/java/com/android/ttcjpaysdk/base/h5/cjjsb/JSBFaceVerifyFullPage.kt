/*
 * Starts a full-page face verification from a web page call and reports the outcome as a code, a
 * message and optional data. realHandle ignores calls that come too fast, have no context, arrive
 * while a verification is running or are blocked. For any other call it replaces the held
 * CJPayFaceVerifyFullPageHelper and copies the page's fields into a JSBFaceVerifyParams. If the
 * context is an Activity and the required fields and the agreement check pass, it registers a
 * FaceVerifyEventListener that carries notifyTask, marks verification running and opens the face
 * check through the service. Otherwise notifyTask replies at once with the failed, invalid-params
 * or unknown-error code, and any exception outside that inner block ends in output.onFail.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb

import android.app.Activity
import android.content.Context
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.h5.cjjsb.absJSB.AbsJsbFaceVerifyFullPage
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.h5.cjjsb.base.NothingOutput
import com.android.ttcjpaysdk.base.h5.cjjsb.utils.JSBVerifyUtils
import com.android.ttcjpaysdk.base.h5.utils.CJPayFaceVerifyFullPageHelper
import com.android.ttcjpaysdk.base.h5.utils.CJPayXBridgeUtils
import com.android.ttcjpaysdk.base.h5.utils.FaceCheckCallback
import com.android.ttcjpaysdk.base.h5.utils.FaceVerifyEventListener
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayFaceCheckService
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

class JSBFaceVerifyFullPage : AbsJsbFaceVerifyFullPage() {

    private val logTag = "JSBFaceVerifyFullPage"

    /**
     * Holds the helper of the latest accepted call; it is released and replaced on each such call
     * and is read by notifyTask when a result arrives.
     */
    private var faceVerifyHelper: CJPayFaceVerifyFullPageHelper? = null

    override fun getParams(input: IJSBParams): Map<*, *>? {
        return null
    }

    override fun realHandle(context: Context?, params: IJSBParams, output: JSBBaseOutput) {
        params as FaceVerifyFullPageInput
        output as NothingOutput
        // Rejected calls are only logged: output gets neither onSuccess nor onFail. verifyRunning
        // is read through the helper class rather than this instance, so a call made while a
        // verification runs is ignored.
        if (!CJPayBasicUtils.isClickValid()
            || context == null
            || CJPayFaceVerifyFullPageHelper.verifyRunning.get()
            || JSBVerifyUtils.isBlocked(context, output)
        ) {
            CJLogger.i("JSBFaceVerifyFullPage", "faceVerifyFullPage JSB invoke invalid")
            return
        }
        CJLogger.i("JSBFaceVerifyFullPage", "faceVerifyFullPage JSB invoke")
        try {
            // Releases the previous call's helper before replacing it, so this handler holds at
            // most one helper.
            faceVerifyHelper?.release()
            faceVerifyHelper = CJPayFaceVerifyFullPageHelper()
            val faceVerifyParams = CJPayFaceVerifyFullPageHelper.JSBFaceVerifyParams()
            faceVerifyParams.appId = params.app_id
            faceVerifyParams.merchantId = params.merchant_id
            faceVerifyParams.orderId = params.order_id
            faceVerifyParams.serverSource = params.server_source
            faceVerifyParams.sceneCode = params.risk_source
            faceVerifyParams.liveRoute = params.live_route
            // The field names differ from the page's keys: errorCode holds is_signed, errorMessage
            // holds a fixed string, and extra1 and extra2 hold the configuration and ext params.
            faceVerifyParams.errorCode = params.is_signed
            faceVerifyParams.errorMessage = "enter_from_face_verify_bullet"
            faceVerifyParams.extra1 = params.configuration_params
            faceVerifyParams.extra2 = params.ext_params
            // The channel and install id become the risk info params of the host info built below.
            faceVerifyParams.extraParams = CJPayXBridgeUtils.toMap(JSONObject().apply {
                put("channel", CJEnv.getChannel())
                put("iid", CJEnv.getInstallId())
            })
            // Maps a result code to a reply and always answers through output.onSuccess, even for
            // failures. Each of the four known codes gives code and msg from its pair, plus data
            // when it is non-null; for example, cancelPair's code with data d gives cancelPair's
            // code and msg plus d. Any other code uses defaultResult(). If faceVerifyHelper is
            // null when the task runs, the known codes give null and the reply becomes an empty
            // map.
            val notifyTask: (Int, JSONObject?) -> Unit = { code, data ->
                val resultMap = when (code) {
                    CJPayFaceVerifyFullPageHelper.successPair.first -> {
                        faceVerifyHelper?.let {
                            hashMapOf<String, Any?>().apply {
                                putAll(CJPayXBridgeUtils.toMap(JSONObject().apply {
                                    safePut("code", CJPayFaceVerifyFullPageHelper.successPair.first)
                                    safePut("msg", CJPayFaceVerifyFullPageHelper.successPair.second)
                                    data?.let { safePut("data", it) }
                                }))
                            }
                        }
                    }
                    CJPayFaceVerifyFullPageHelper.cancelPair.first -> {
                        faceVerifyHelper?.let {
                            hashMapOf<String, Any?>().apply {
                                putAll(CJPayXBridgeUtils.toMap(JSONObject().apply {
                                    safePut("code", CJPayFaceVerifyFullPageHelper.cancelPair.first)
                                    safePut("msg", CJPayFaceVerifyFullPageHelper.cancelPair.second)
                                    data?.let { safePut("data", it) }
                                }))
                            }
                        }
                    }
                    CJPayFaceVerifyFullPageHelper.failedPair.first -> {
                        faceVerifyHelper?.let {
                            hashMapOf<String, Any?>().apply {
                                putAll(CJPayXBridgeUtils.toMap(JSONObject().apply {
                                    safePut("code", CJPayFaceVerifyFullPageHelper.failedPair.first)
                                    safePut("msg", CJPayFaceVerifyFullPageHelper.failedPair.second)
                                    data?.let { safePut("data", it) }
                                }))
                            }
                        }
                    }
                    CJPayFaceVerifyFullPageHelper.invalidParamsPair.first -> {
                        faceVerifyHelper?.let {
                            hashMapOf<String, Any?>().apply {
                                putAll(CJPayXBridgeUtils.toMap(JSONObject().apply {
                                    safePut("code", CJPayFaceVerifyFullPageHelper.invalidParamsPair.first)
                                    safePut("msg", CJPayFaceVerifyFullPageHelper.invalidParamsPair.second)
                                    data?.let { safePut("data", it) }
                                }))
                            }
                        }
                    }
                    else -> {
                        CJPayFaceVerifyFullPageHelper.defaultResult()
                    }
                } ?: mutableMapOf<String, Any?>()
                output.onSuccess(JSONObject(resultMap))
                CJLogger.i(logTag, "task onSuccess ${JSONObject(resultMap)}")
            }
            faceVerifyHelper?.also { helper ->
                try {
                    // The service is looked up once and used both for the face check and for the
                    // invalid-params log. The check below needs an Activity, a non-blank orderId,
                    // liveRoute, errorCode (is_signed) and serverSource, and a passing agreement
                    // check; with is_signed "1" that check receives true, and with any other value
                    // it receives false.
                    val faceVerifyService = CJPayServiceManager.getInstance()
                        .getIService(ICJPayFaceCheckService::class.java) as ICJPayFaceCheckService?
                    if (context is Activity
                        && !faceVerifyParams.orderId.isNullOrBlank()
                        && !faceVerifyParams.liveRoute.isNullOrBlank()
                        && !faceVerifyParams.errorCode.isNullOrBlank()
                        && !faceVerifyParams.serverSource.isNullOrBlank()
                        && helper.isAgreementValid(faceVerifyParams.extra1, "1" == faceVerifyParams.errorCode)
                    ) {
                        helper.release()
                        if (faceVerifyService != null) {
                            val parameters = faceVerifyParams.extraParams
                            val mAppId = faceVerifyParams.appId
                            val mMerchantId = faceVerifyParams.merchantId
                            val hostInfo = CJPayHostInfo().apply {
                                setContext(context)
                                // A blank app id or merchant id leaves the host info's own value
                                // unchanged.
                                if (!mAppId.isNullOrBlank()) {
                                    this.appId = mAppId
                                }
                                if (!mMerchantId.isNullOrBlank()) {
                                    this.merchantId = mMerchantId
                                }
                                riskInfoParams = hashMapOf<String, String>().apply {
                                    parameters?.let { this.putAll(it) }
                                }
                            }
                            // The listener receives notifyTask and is registered before the face
                            // check opens, so it is in place for any event the check posts.
                            helper.eventListener = FaceVerifyEventListener(helper, faceVerifyParams, notifyTask)
                            EventManager.register(helper.eventListener)
                            // 用于刷脸一推完成后不回收银首页
                            CJPayFaceVerifyFullPageHelper.verifyRunning.set(true)
                            faceVerifyService.setCounterCommonParams(JSONObject().apply {
                                safePut("not_notify_back_to_pay_home_event", "1")
                            })
                            // The arguments are positional. orderId, serverSource, liveRoute, the
                            // host info JSON, the host user id and sceneCode fill their slots, the
                            // is_signed test goes in as a boolean, and errorMessage, extra1 and
                            // extra2 come last; every other slot is null or false.
                            faceVerifyService.gotoCheckFace(
                                context,
                                faceVerifyService.getFaceVerifyParams(
                                    faceVerifyParams.orderId,
                                    null,
                                    faceVerifyParams.serverSource,
                                    faceVerifyParams.liveRoute,
                                    CJPayHostInfo.toJson(hostInfo),
                                    false,
                                    null,
                                    null,
                                    CJEnv.getHostUserId(),
                                    null,
                                    faceVerifyParams.sceneCode,
                                    null,
                                    null,
                                    null,
                                    "1" == faceVerifyParams.errorCode,
                                    faceVerifyParams.errorMessage,
                                    faceVerifyParams.extra1,
                                    faceVerifyParams.extra2
                                ),
                                FaceCheckCallback()
                            )
                        } else {
                            // Without the service, the page gets failedPair's code and the helper
                            // is released; verifyRunning is not set on this path.
                            notifyTask(CJPayFaceVerifyFullPageHelper.failedPair.first, null)
                            helper.release()
                        }
                    } else {
                        // Invalid parameters reply with invalidParamsPair's code and log the
                        // request as "0" with that pair's message.
                        notifyTask(CJPayFaceVerifyFullPageHelper.invalidParamsPair.first, null)
                        faceVerifyService?.logFullPageRequest("0", CJPayFaceVerifyFullPageHelper.invalidParamsPair.second)
                        helper.release()
                    }
                } catch (t: Throwable) {
                    // An exception inside this block still answers the page through notifyTask. If
                    // unknownErrorPair's code matches none of the four known codes, the reply is
                    // defaultResult().
                    notifyTask.invoke(CJPayFaceVerifyFullPageHelper.unknownErrorPair.first, null)
                    helper.release()
                    CJLogger.i(helper.tag, "ttcjpay.faceVerifyFullPage method callNative exception:${t.message}")
                }
            } ?: let {
                val resultMap = CJPayFaceVerifyFullPageHelper.defaultResult().toMap()
                output.onSuccess(JSONObject(resultMap))
                CJLogger.i(logTag, "call onSuccess ${JSONObject(resultMap)}")
            }
        } catch (t: Throwable) {
            // Exceptions outside the inner try, including any raised while the parameters are
            // built, end in onFail.
            CJLogger.e(logTag, "verify onFail $t")
            output.onFail()
        }
    }
}
