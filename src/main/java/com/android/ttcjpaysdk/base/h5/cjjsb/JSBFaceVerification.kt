/*
 * Passes a web page's face verification call to the face check service and sends the result back
 * to the page. realHandle copies the page's string fields into a map and returns early when
 * JSBVerifyUtils reports the call blocked. Otherwise it hands the map to invokeFace together with
 * an anonymous callback that leaves every UI hook at its default. When a result arrives, the
 * callback fills the output and replies through the thread pool. When no service is found,
 * DefaultCallback replies with the default plugin error instead.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import com.android.ttcjpaysdk.base.h5.cjjsb.absJSB.AbsJsbFaceVerification
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.h5.cjjsb.utils.JSBVerifyUtils
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayFaceCheckService
import com.android.ttcjpaysdk.base.utils.CJPayThreadPool
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayDoFaceLive
import com.bytedance.caijing.sdk.infra.base.api.face.FaceService
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

class JSBFaceVerification : AbsJsbFaceVerification() {

    override fun getParams(input: IJSBParams): Map<*, *>? {
        return null
    }

    /**
     * The casts expect the bridge to pair this handler with FaceVerificationInput and
     * FaceVerificationOutput; any other type throws ClassCastException.
     */
    override fun realHandle(context: Context?, params: IJSBParams, output: JSBBaseOutput) {
        params as FaceVerificationInput
        output as FaceVerificationOutput
        val invokeFaceMap = HashMap<String, String>()
        invokeFaceMap["scene"] = params.scene
        invokeFaceMap["ticket"] = params.ticket
        invokeFaceMap["mode"] = params.mode
        invokeFaceMap["cert_app_id"] = params.cert_app_id
        invokeFaceMap["use_new_api"] = params.use_new_api
        invokeFaceMap["eventParams"] = params.eventParams
        // The map is built before this check but used only after it, so a blocked call returns
        // without reaching the face service.
        if (JSBVerifyUtils.isBlocked(context, output)) {
            return
        }
        val callback = object : TTCJPayDoFaceLive.TTCJPayFaceLiveCallback {

            override fun faceGuideBg(): Drawable? = null

            override fun titleIcon(): Drawable? = null

            override fun ueType(): TTCJPayDoFaceLive.CJPayFaceUEType? = null

            override fun uiType(): TTCJPayDoFaceLive.CJPayFaceUIType? = null

            // Only an Activity context is passed on; any other Context, or null, gives null.
            override fun getActivity(): Activity? {
                return if (context is Activity) {
                    context
                } else null
            }

            override fun onCreateView(view: TTCJPayDoFaceLive.ICJPayFaceView?) {}

            override fun showLoading() {}

            override fun dismissLoading() {}

            override fun showDialog(params: TTCJPayDoFaceLive.CJPayFaceDialogParams?): Boolean = false

            override fun onResult(result: JSONObject?) {
                // A null result is dropped and the page gets no reply for it.
                if (result == null) return
                // The opt getters accept missing keys: an absent errorCode becomes 0 and absent
                // strings become empty. For example, jsonData {"sdk_data":"abc"} gives faceData
                // "abc", and a result without jsonData gives "".
                output.code = result.optInt("errorCode")
                output.errMsg = result.optString("errorMsg")
                output.ticket = result.optString("ticket")
                output.faceData = result.optJSONObject("jsonData")?.optString("sdk_data").orEmpty()
                // The whole result goes to the service's video upload before the reply is sent; if
                // no service is found at this point, the upload is skipped.
                CJPayServiceManager.getInstance().getIService(ICJPayFaceCheckService::class.java)?.uploadFaceVideo(result, "xbridge_faceVerification")
                CJPayThreadPool.execute(Runnable {
                    output.onSuccess()
                })
            }

        }

        // The elvis runs DefaultCallback whenever the safe call yields null, which is the case
        // when no ICJPayFaceCheckService is registered.
        CJPayServiceManager.getInstance().getIService(ICJPayFaceCheckService::class.java)?.invokeFace(context, invokeFaceMap, callback) ?: CJPayThreadPool.execute(
            DefaultCallback(output)
        ) // 默认值
    }

    /**
     * Answers the call's output with the default plugin error and empty ticket and faceData.
     */
    private class DefaultCallback(private val output: FaceVerificationOutput): Runnable {
        override fun run() {
            output.code = FaceService.FACE_PLUGIN_DEFAULT_ERROR.first
            output.errMsg = FaceService.FACE_PLUGIN_DEFAULT_ERROR.second
            output.ticket = ""
            output.faceData = ""
            // The page still receives onSuccess here; the failure is carried in code and errMsg.
            output.onSuccess()
            CJLogger.i("JSBFaceVerification", "ICJPayFaceCheckService is null")
        }
    }
}
