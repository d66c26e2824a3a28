/*
 * Maps error-dialog button actions onto H5 pages opened through the H5 service, or onto a toast.
 * Every H5 route goes through openH5, which drops the request when the Activity is null or
 * finishing or the H5 service is absent. The caller gets no signal that nothing opened.
 */
package com.android.ttcjpaysdk.base.ui.Utils

import android.app.Activity
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayH5Service
import com.android.ttcjpaysdk.base.service.bean.H5ParamBuilder
import com.android.ttcjpaysdk.base.settings.navigator.ForgotPwdNavigator
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils

/** The actions of the server's error dialogs (button_info actions) that leave the pay page: forgot password, customer service. */
object ErrorDialogUtil {
    const val CUSTOMER_SERVICE_PATH = "/usercenter/customer_service"

    /** Action 35 updates the text shown and keeps the dialog; every other action closes it. */
    @JvmStatic
    fun shouldDialogCloseOnClick(action: Int?): Boolean = action != 35

    /** The forgot-password page: [url] when the server gave one, else the SDK's own page. */
    @JvmStatic
    fun goRetrievePassword(activity: Activity?, url: String?) {
        // With no url, the navigator opens the SDK's page with empty merchant and app ids, since
        // null ids are passed.
        if (url.isNullOrEmpty()) ForgotPwdNavigator.open(null, null, activity) else openH5(activity, url, null)
    }

    /** The customer-service page at [url]; the SDK's own one when empty. */
    @JvmStatic
    fun goCustomerService(activity: Activity?, url: String?) {
        // The fallback URL has empty merchant_id and app_id, because no host info is known here.
        openH5(activity, url.takeUnless { it.isNullOrEmpty() } ?: customerServiceUrl(null), null)
    }

    /** The customer-service page of the merchant and app of [hostInfo]. */
    @JvmStatic
    fun goCustomerService(activity: Activity?, hostInfo: CJPayHostInfo?) {
        // A null hostInfo gives the same empty-id URL and passes null on to toJson.
        openH5(activity, customerServiceUrl(hostInfo), hostInfo)
    }

    /** Shows [text] (the error tip the action names) to the user. */
    @JvmStatic
    fun updateText(activity: Activity?, text: String?) {
        // Null or empty text shows nothing.
        if (!text.isNullOrEmpty()) CJPayBasicUtils.displayToast(activity, text)
    }

    /**
     * Joins the integrated domain, CUSTOMER_SERVICE_PATH and the ids as query values; a null
     * hostInfo or id becomes an empty value.
     */
    private fun customerServiceUrl(hostInfo: CJPayHostInfo?): String =
        CJPayParamsUtils.getIntegratedServerDomain() + CUSTOMER_SERVICE_PATH +
            "?merchant_id=" + hostInfo?.merchantId.orEmpty() + "&app_id=" + hostInfo?.appId.orEmpty()

    private fun openH5(activity: Activity?, url: String, hostInfo: CJPayHostInfo?) {
        if (activity == null || activity.isFinishing) return
        val service = CJPayServiceManager.getInstance().getIService(ICJPayH5Service::class.java) ?: return
        service.startH5(H5ParamBuilder().apply {
            context = activity
            this.url = url
            this.hostInfo = CJPayHostInfo.toJson(hostInfo)
        })
    }
}
