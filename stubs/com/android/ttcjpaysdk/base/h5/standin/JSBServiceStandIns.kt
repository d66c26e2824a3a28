// Stand-ins for the feature services behind the bridge methods: Alipay auth and sign, risk/identity
// verification and certificates, and the face SDK. Each is a whole subsystem (other apps, device SDKs, servers) not in this build.
// They do no pretend work: each call answers, through the path the service's callers wait on, that
// the subsystem is unavailable. Registered by the SDK init with CJPayServiceManager.
package com.android.ttcjpaysdk.base.h5.standin

import android.app.Activity
import android.content.Context
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.framework.event.CJNotifyPayNewCardCancelFaceEvent
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.service.DyVerifyFlow
import com.android.ttcjpaysdk.base.service.ICJPayBasisPaymentService
import com.android.ttcjpaysdk.base.service.ICJPayAliPaymentService
import com.android.ttcjpaysdk.base.service.ICJPayAlipayAuthService
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.base.service.ICJPayFaceCheckCallback
import com.android.ttcjpaysdk.base.service.ICJPayFaceCheckService
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayAlipayAuthCallback
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayDoFaceLive
import com.android.ttcjpaysdk.verify.base.DyVerifyCertStore
import com.bytedance.caijing.sdk.infra.base.api.face.FaceService
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

private const val TAG = "JSBServiceStandIn"
private const val UNAVAILABLE_CODE = -1

/** Alipay is not in this build: no auth entries, and the sign fails. */
class AlipayServiceStandIn : ICJPayAliPaymentService, ICJPayAlipayAuthService {
    override fun independentSign(
        activity: Activity?, signParams: String, appId: String, merchantId: String,
        onSignResultCallback: (code: Int, msg: String) -> Unit
    ) = onSignResultCallback(UNAVAILABLE_CODE, "alipay unavailable")

    override fun executePay(
        context: Context?, appId: String?, payInfo: JSONObject, callback: ICJPayBasisPaymentService.OnPayResultCallback?,
        extra: JSONObject?, tradeType: String?
    ) { callback?.onPayResult(UNAVAILABLE_CODE, "alipay unavailable") }

    override fun payWithAlipayH5(context: Context?, url: String) {
        CJLogger.i(TAG, "alipay h5 pay unavailable")
    }

    override fun authAlipay(activity: Activity, authInfo: String?, isShowLoading: Boolean, callback: TTCJPayAlipayAuthCallback) =
        callback.onAuthResult(mutableMapOf())
}

/** The device's certificate store is not in this build: signing and cert operations are unavailable. */
class DyVerifyCertStoreStandIn : DyVerifyCertStore {
    override fun certSign(activity: Activity?, callback: ICJPayDyVerifyService.IDyVerifyCallback) =
        callback.onResult(UNAVAILABLE_CODE, "cert sign unavailable", DyVerifyFlow.CERT.value, null)

    override fun certOperate(context: Context?, input: IJSBParams, output: JSBBaseOutput) =
        output.fail("cert service unavailable")
}

/** The face SDK is not in this build: a face check ends with the SDK's "no plugin" error. */
class FaceCheckServiceStandIn : ICJPayFaceCheckService {
    override fun invokeFace(context: Context?, params: Map<String, String>, callback: TTCJPayDoFaceLive.TTCJPayFaceLiveCallback) =
        callback.onResult(JSONObject().apply {
            put("errorCode", FaceService.FACE_PLUGIN_DEFAULT_ERROR.first)
            put("errorMsg", FaceService.FACE_PLUGIN_DEFAULT_ERROR.second)
        })

    override fun uploadFaceVideo(result: JSONObject?, source: String) {}

    override fun getFaceVerifyParams(
        orderId: String?, verifyChannel: String?, serverSource: String?, liveRoute: String?, hostInfo: JSONObject?,
        showStyle: Boolean, faceScene: String?, ticket: String?, uid: String?, enterFrom: String?, sceneCode: String?,
        protocolInfo: String?, trackInfo: String?, extra: String?, isSigned: Boolean, enterMarker: String?,
        configurationParams: String?, extParams: String?
    ): Any? = null

    /** The full-page check cannot start: its failure goes out as the SDK's face-error event. */
    override fun gotoCheckFace(activity: Activity, faceVerifyParams: Any?, callback: ICJPayFaceCheckCallback?) =
        EventManager.notify(
            CJNotifyPayNewCardCancelFaceEvent(
                false, FaceService.FACE_PLUGIN_DEFAULT_ERROR.first.toString(), FaceService.FACE_PLUGIN_DEFAULT_ERROR.second
            )
        )

    override fun setCounterCommonParams(params: JSONObject?) {}

    override fun logFullPageRequest(result: String, msg: String) {
        CJLogger.i(TAG, "face full page request: $result $msg")
    }

    override fun release() {}
}
