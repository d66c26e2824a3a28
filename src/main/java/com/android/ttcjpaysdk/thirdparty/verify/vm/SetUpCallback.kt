/*
 * Handles the reply to the setup request made before a password trade confirm. On the success code
 * it stores the reference id in the request params, creates a WebView and hands it to the Cybs
 * service for device data collection, and SetUpDdcCallback carries the flow on from there. Each
 * failure path clears the owner's isRequesting flag so a new request can start, and shows an error
 * when one is available. The success path leaves the flag set.
 */
package com.android.ttcjpaysdk.thirdparty.verify.vm

import android.webkit.WebView

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayCybsService
import com.android.ttcjpaysdk.thirdparty.data.CJPaySetUpResponseBean

import org.json.JSONObject

class SetUpCallback(val owner: VerifyPasswordVM, val orderNo: String, val shouldConfirm: Boolean, val pwd: String): ICJPayCallback {
    override fun onFailure(jsonObject: JSONObject?) {
        owner.fragment.showErrorMessage(owner.vmContext.context.resources.getString(1174930106), true, true)
        owner.isRequesting = false
    }

    override fun onResponse(jsonObject: JSONObject?) {
        // The body must carry a "response" key holding an object. A missing key and a non-object
        // value both fall back to the generic error string.
        if (jsonObject!!.has("response")) {
            val response = jsonObject.optJSONObject("response")
            if (response == null) {
                owner.fragment.showErrorMessage(owner.vmContext.context.resources.getString(1174930106), true, true)
                owner.isRequesting = false
            } else {
                owner.setUpResponse = CJPayJsonParser.fromJson(response.toString(), CJPaySetUpResponseBean::class.java)
                // Only the exact code CD000000 counts as success. Any other code, or a parse that
                // returns null, takes the else branch.
                if (owner.setUpResponse != null && "CD000000" == owner.setUpResponse!!.code) {
                    owner.vmContext.requestParams["reference_id"] = owner.setUpResponse!!.auth_info.reference_id
                    // Device data collection runs only when a Cybs service is registered. Without
                    // one, this callback does nothing further.
                    val service: ICJPayCybsService? = CJPayServiceManager.getInstance().getIService(ICJPayCybsService::class.java) as? ICJPayCybsService
                    if (service != null) {
                        owner.webView = WebView(owner.vmContext.context)
                        service.startDDCIFrame(
                            owner.webView,
                            owner.setUpResponse!!.auth_info.device_data_collection_url,
                            owner.setUpResponse!!.auth_info.access_token,
                            SetUpDdcCallback(this)
                        )
                    }
                } else {
                    // A null parse shows no message, but the flag is still cleared below.
                    if (owner.setUpResponse != null) {
                        owner.fragment.showErrorMessage(owner.setUpResponse!!.msg, true, true)
                    }
                    owner.isRequesting = false
                }
            }
        } else {
            owner.fragment.showErrorMessage(owner.vmContext.context.resources.getString(1174930106), true, true)
            owner.isRequesting = false
        }
    }
}
