/*
 * Builds and posts the fetch_url request from a NormalBindCardBean, using the host info the
 * provider stored earlier. The answer goes straight to the caller's callback, unparsed here.
 */
package com.android.ttcjpaysdk.bdpay.bindcard.normal.model

import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.mvp.model.BaseModel
import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.base.service.bean.NormalBindCardBean
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.bindcard.base.utils.BindCardCommonInfoUtil
import org.json.JSONObject

/** The native bind-card flow's first request, tp.customer.fetch_url: where the member stands. */
class NormalBindCardModel : BaseModel() {
    fun fetchUrl(bean: NormalBindCardBean, callback: ICJPayCallback) {
        // Reads the host info set by startBindCardProcess, so fetchUrl must run after it. appId,
        // merchantId and the extra headers come from there, not from the bean.
        val hostInfo = BindCardCommonInfoUtil.getHostInfo()
        val params = JSONObject().apply {
            // An absent or empty bizOrderType both fall back to the default; for example, null
            // becomes "" and then "card_sign".
            safePut("biz_order_type", bean.bizOrderType.orEmpty().ifEmpty { "card_sign" })
            safePut("source", bean.source.orEmpty())
            safePut("bind_card_info", bean.bindCardInfo.safeCreate())
            // A missing processInfo is sent as an empty object rather than left out.
            safePut("process_info", bean.processInfo ?: JSONObject())
            safePut("exts", bean.extsJsonObj)
        }
        val url = CJPayParamsUtils.getHttpUrl(METHOD, CJPayParamsUtils.HostAPI.BDPAY)
        val form = CJPayParamsUtils.getHttpData(METHOD, params.toString(), hostInfo.appId, hostInfo.merchantId)
        CJPayNetworkManager.postForm(url, form, CJPayParamsUtils.getNetHeaderData(url, METHOD, hostInfo.extraHeaderMap), callback)
    }

    companion object {
        const val METHOD = "tp.customer.fetch_url"
    }
}
