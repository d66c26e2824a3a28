/*
 * Builds the forgot-password URL from the integrated server domain, PATH and the two ids, then
 * hands it to the H5 service with host info carrying the same ids.
 */
package com.android.ttcjpaysdk.base.settings.navigator

import android.content.Context
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayH5Service
import com.android.ttcjpaysdk.base.service.bean.H5ParamBuilder
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils

/** Opens the server's forgot-password page in the H5 container for the merchant and app. */
object ForgotPwdNavigator {
    const val PATH = "/usercenter/member/forgetpwd"

    @JvmStatic
    fun open(appId: String?, merchantId: String?, context: Context?) {
        // Without a registered H5 service nothing opens, and the caller gets no signal of it.
        val service = CJPayServiceManager.getInstance().getIService(ICJPayH5Service::class.java) ?: return
        service.startH5(H5ParamBuilder().apply {
            this.context = context
            // A null id becomes an empty value: merchantId null and appId "a1" give
            // PATH?merchant_id=&app_id=a1.
            url = CJPayParamsUtils.getIntegratedServerDomain() + PATH + "?merchant_id=" + merchantId.orEmpty() + "&app_id=" + appId.orEmpty()
            hostInfo = CJPayHostInfo.toJson(CJPayHostInfo().also { it.appId = appId.orEmpty(); it.merchantId = merchantId.orEmpty() })
        })
    }
}
