/*
 * Stands in for the Lynx page container that the SDK's general pay entry opens pages in (code 98,
 * {"schema": ...}): the Lynx renderer and its pages can't be had. It keeps each page it was asked
 * to open (its schema and the callback) and, as the page would when it closes, hands the result
 * JSON given to finishPage back to that page's callback.
 */
package com.bytedance.lynx.stub

import android.content.Context
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.ttcjpayapi.IGeneralPay
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

object LynxPageStandIn : IGeneralPay {
    class OpenPage(val schema: String, val code: Int, val callback: IGeneralPay.IGeneralPayCallback?)

    /** The pages opened and not closed yet, the last one on top. */
    val openPages = CopyOnWriteArrayList<OpenPage>()

    override fun pay(
        context: Context?, data: String?, code: Int, merchantId: String?, appId: String?, extra: String?,
        from: String?, hostInfo: CJPayHostInfo?, callback: IGeneralPay.IGeneralPayCallback?,
    ) {
        val schema = runCatching { JSONObject(data.orEmpty()).optString("schema") }.getOrDefault("")
        openPages.add(OpenPage(schema, code, callback))
    }

    /** Closes the top page with [result] (its result JSON); false when no page is open. */
    fun finishPage(result: String): Boolean {
        val page = openPages.lastOrNull() ?: return false
        openPages.remove(page)
        page.callback?.onResult(0, result, null)
        return true
    }
}
