/*
 * Stores the caller's callback in a shared field and builds the page URL with
 * CJLynxBindCardDispatchUtil. It then hands the URL to the registered general pay with the
 * bind-card merchant, app and host info. The result callback receives the dispatcher, the URL and
 * a copy of the new-card configs taken before the page opens.
 */
package com.android.ttcjpaysdk.bdpay.bindcard.lynx

import android.app.Activity
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService
import com.android.ttcjpaysdk.base.service.INormalBindCardCallback
import com.android.ttcjpaysdk.base.service.bean.NormalBindCardBean
import com.android.ttcjpaysdk.bindcard.base.utils.BindCardCommonInfoUtil
import com.android.ttcjpaysdk.ttcjpayapi.IGeneralPay
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

/**
 * Runs the bind-card flow on the Lynx bind-card page: builds the page's URL (the caller's Lynx
 * schema, else the settings' lynxBindcardUrl) and opens it through the general pay entry; the page's
 * result goes to [LynxBindCardResultCallback]. The entrance result is "1" once the page is opened,
 * "0" when no page could be opened.
 */
object CJPayLynxBindCardProvider {
    /** The callback of the flow that runs. */
    @JvmStatic
    var bindCardCallback: INormalBindCardCallback? = null

    fun startBindCard(
        activity: Activity?,
        bindType: ICJPayNormalBindCardService.BindCardType,
        bean: NormalBindCardBean,
        callback: INormalBindCardCallback?,
    ) {
        // Set before any early return, so even a failed start replaces the callback of an earlier
        // flow.
        bindCardCallback = callback
        val dispatchUtil = CJLynxBindCardDispatchUtil(activity, bindType, bean)
        val schema = bean.lynxBindCardSchema
        val url = if (schema.isNullOrEmpty()) dispatchUtil.buildLynxBindCardUrl() else dispatchUtil.buildSchemaUrl(schema)
        val generalPay = CJPayCallBackCenter.getInstance().generalPay
        // A URL that starts with "?" has nothing before its query, and it is handled like a
        // missing general pay entry.
        if (generalPay == null || url.startsWith("?")) {
            CJLogger.e("CJPayLynxBindCardProvider", "no Lynx bind-card page to open: $url")
            callback?.onEntranceResult("0")
            return
        }
        // Reparsed from its text into a new JSONObject, so later changes to the live configs do
        // not reach the backup. It is null when there is no new-card callback or no configs.
        val configsBackup = BindCardCommonInfoUtil.newCardCallback?.getPayNewCardConfigs()?.let { JSONObject(it.toString()) }
        generalPay.pay(
            activity, JSONObject().put("schema", url).toString(), IGeneralPay.CODE_OPEN_SCHEMA,
            BindCardCommonInfoUtil.getMerchantId(), BindCardCommonInfoUtil.getAppId(), "", "from_native",
            BindCardCommonInfoUtil.getHostInfo(), LynxBindCardResultCallback(dispatchUtil, url, configsBackup)
        )
        // Runs right after pay returns, without waiting for the page's result.
        LynxBindCardEntranceCallback().invoke()
    }
}
