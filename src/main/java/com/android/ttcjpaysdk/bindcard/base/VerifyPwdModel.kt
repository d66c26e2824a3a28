/*
 * Posts the pay-password check for a bind order. It builds the JSON business params, wraps them
 * with the host's app and merchant ids into form data for the BDPAY host, and posts that with the
 * host's extra headers. The callback gets the parsed VerifyPwdResponse or the failure.
 */
package com.android.ttcjpaysdk.bindcard.base

import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.mvp.model.BaseModel
import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayNetWorkCallback
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.bindcard.base.bean.VerifyPwdResponse
import com.android.ttcjpaysdk.bindcard.base.utils.BindCardCommonInfoUtil
import org.json.JSONObject

/** Checks the member's pay password (bytepay.member_product.verify_password) for a bind order. */
class VerifyPwdModel : BaseModel() {
    fun verifyPassword(smchId: String, orderNo: String, encryptedPwd: String, callback: ICJPayNetWorkCallback<VerifyPwdResponse>) {
        val hostInfo = BindCardCommonInfoUtil.getHostInfo()
        val params = JSONObject().apply {
            safePut("smch_id", smchId)
            safePut("sign_order_no", orderNo)
            // Sent exactly as the caller passes it; nothing here encrypts it.
            safePut("password", encryptedPwd)
        }
        val url = CJPayParamsUtils.getHttpUrl(METHOD, CJPayParamsUtils.HostAPI.BDPAY)
        // The app id comes before the merchant id in this call.
        val form = CJPayParamsUtils.getHttpData(METHOD, params.toString(), hostInfo.appId, hostInfo.merchantId)
        CJPayNetworkManager.postForm(url, form, CJPayParamsUtils.getNetHeaderData(url, METHOD, hostInfo.extraHeaderMap), callback)
    }

    companion object {
        const val METHOD = "bytepay.member_product.verify_password"
    }
}
