/*
 * Opens web content four ways: startH5 from a full builder, startH5ByScheme from a scheme url, and
 * two WeChat pay paths that take pay data and host info straight from JSON.
 */
package com.android.ttcjpaysdk.base.service

import android.content.Context
import com.android.ttcjpaysdk.base.service.bean.H5ParamBuilder
import com.android.ttcjpaysdk.base.service.bean.H5SchemeParamBuilder
import org.json.JSONObject

/** The SDK's H5 container: opens a web page as the builder describes. */
interface ICJPayH5Service {
    /**
     * Reads everything it needs from the builder's getters.
     */
    fun startH5(builder: H5ParamBuilder)

    /** Opens the page of a scheme url (H5 or Lynx, as the scheme says). */
    fun startH5ByScheme(builder: H5SchemeParamBuilder)

    /** Opens WeChat's H5 pay page ("MWEB") from [payData] (its "mweb_url", ...) for the host in [hostInfo]. */
    fun openH5ForWXPay(context: Context?, payData: JSONObject, hostInfo: JSONObject?)

    /** Opens the H5 page that takes the user to WeChat's mini-program pay ("MINIH5"). */
    fun openH5ForWXMiniApp(context: Context?, payData: JSONObject, hostInfo: JSONObject?)
}
