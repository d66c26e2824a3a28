/*
 * Both public calls build one JSON object and send it to CJPayCallBackCenter twice, first as an
 * event and then as a monitor event. Nothing is sent when the host has registered no observer.
 */
package com.android.ttcjpaysdk.base.encrypt

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import org.json.JSONObject

/**
 * Reports encrypt/decrypt outcomes of the SDK's encryption to the host's event and monitor
 * channels: "wallet_rd_enigma" for a plain call (e.g. empty input), "wallet_rd_enigma_error" for a
 * failure, each with the scene, the action ("encrypt"/"decrypt"), the cipher's error code and a
 * message.
 */
object CJPayEncryptUploadUtil {
    private const val EVENT = "wallet_rd_enigma"
    private const val ERROR_EVENT = "wallet_rd_enigma_error"

    @JvmStatic
    fun walletEnigmaUpload(scene: CJEncryptScene, action: String, code: String, msg: String) =
        upload(EVENT, scene, action, code, msg)

    @JvmStatic
    fun walletEnigmaErrorUpload(scene: CJEncryptScene, action: String, code: String, msg: String) =
        upload(ERROR_EVENT, scene, action, code, msg)

    private fun upload(event: String, scene: CJEncryptScene, action: String, code: String, msg: String) {
        // The same object goes to both calls, so an observer that changes it in onEvent changes
        // what onMonitor receives.
        val params = JSONObject()
            .put("scene", scene.sceneValue)
            .put("action", action)
            .put("error_code", code)
            .put("error_msg", msg)
        CJPayCallBackCenter.getInstance().onEvent(event, params)
        CJPayCallBackCenter.getInstance().onMonitor(event, params)
    }
}
