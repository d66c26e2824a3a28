/*
 * Reports a failed display of the security-loading GIF as an analytics event, with the GIF URL
 * merged into the common log parameters.
 */
package com.android.ttcjpaysdk.bdpay.security.loading.utils

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import org.json.JSONObject

object CJPaySecurityLoadingLogger  {

    /**
     * Starts from the common log parameters for basicParams and the host app id, which is an empty
     * string when CJEnv returns null, then copies every key of extraParams onto that object.
     */
    private fun buildLogParams(basicParams: String, extraParams: JSONObject): JSONObject {
        val hostAid: String = CJEnv.getHostAid() ?: ""
        return CJPayParamsUtils.getCommonLogParams(basicParams, hostAid).apply {
            extraParams.keys().forEach {  key ->
                this!!.safePut(key, extraParams.opt(key))
            }
        }!!
    }

     fun reportGifShowFail(gifUrl: String?) {
        // Sends empty basic parameters, and sends an empty gif_url when the URL is null.
        CJPayCallBackCenter.getInstance().onEvent("wallet_rd_security_loading_resource_show_fail",
                                                  buildLogParams("",
                                                                 JSONObject().apply {
                                                                     safePut("gif_url", gifUrl ?: "")
                                                                 })
        )
    }

}
