/*
 * Builds the cards page URL from the host JSON and opens it through CJPayOpenPageUtils, keeping no
 * state of its own.
 */
package com.android.ttcjpaysdk.base.h5

import android.content.Context
import com.android.ttcjpaysdk.base.service.ICJPayFrontMyBankCardService
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import org.json.JSONObject

/**
 * The "my bank cards" page: the SDK's web page [PATH] on the payment server, opened in the SDK's H5
 * container (open type "0") for the given host, with the host's app and merchant ids and its
 * request params in the query.
 */
class CJPayMyBankCardServiceImpl : ICJPayFrontMyBankCardService {

    override fun startFrontMyBankCard(context: Context, hostInfo: JSONObject?) {
        val info = CJPayH5Activity.hostInfoFromJson(hostInfo)
        // Insertion order sets the query order: app_id, merchant_id, then the request params,
        // which replace either id if they reuse its key. Without host info both ids are null and
        // go out as empty values.
        val params = LinkedHashMap<String, String?>()
        params["app_id"] = info?.appId
        params["merchant_id"] = info?.merchantId
        info?.requestParams?.let { params.putAll(it) }
        val url = CJPayH5ServiceImpl.appendParams(CJPayParamsUtils.getIntegratedServerDomain() + PATH, params)
        CJPayOpenPageUtils.openPage(context, "0", url, info)
    }

    companion object {
        const val PATH = "/usercenter/cards"
    }
}
