/*
 * Dispatches bank-card signing actions from web content, chosen by input.action, to the bank sign
 * service. "preload" warms a WebView from preconnect and prefetch URL lists and starts its unused
 * release timer. "releasePreload" frees that WebView. "open" shows the sign page with a result
 * callback registered in the callback center. "openOverlay" opens an overlay page from a schema.
 * Every action except openOverlay answers through output.onSuccess with a code and msg in its
 * data, even on failure. For "open", that answer arrives later through the callback. Unknown
 * actions get code -1.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb

import android.content.Context
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.h5.cjjsb.absJSB.AbsJsbSignBankCardH5
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayBankSignService
import com.android.ttcjpaysdk.base.service.bean.CJPayBankSignBackHookParams
import com.android.ttcjpaysdk.base.service.bean.CJPayBankSignParams
import com.android.ttcjpaysdk.ttcjpayapi.IH5PayDataCallback
import org.json.JSONArray
import org.json.JSONObject

class JSBSignBankCardH5 : AbsJsbSignBankCardH5() {

    override fun getParams(input: IJSBParams): Map<*, *>? {
        return null
    }

    override fun realHandle(context: Context?, params: IJSBParams, output: JSBBaseOutput) {
        val input = params as SignBankCardH5Input
        val output = output as SignBankCardH5Output
        when (input.action) {
            "preload" -> {
                // The URL lists are "|"-separated strings, so "a|b" gives ["a","b"] and an empty
                // string gives [""].
                val preConnectUrls = input.preconnect_urls.split("|").toTypedArray()
                val prefetchUrls = input.prefetch_urls.split("|").toTypedArray()
                val bankSignService = CJPayServiceManager.getInstance()
                    .getIService(ICJPayBankSignService::class.java)
                val preloadWebView =
                    bankSignService.preloadWebView(context, preConnectUrls, prefetchUrls)
                val data = JSONObject()
                // Code 1 means a WebView was created and the release timer was started with
                // unused_release_time. Code 2 means creation failed and no timer was started.
                if (preloadWebView != null) {
                    bankSignService.startUnusedReleaseTimer(input.unused_release_time)
                    data.put("code", 1)
                    data.put("msg", "success")
                } else {
                    data.put("code", 2)
                    data.put("msg", "create WebView failed")
                }
                output.onSuccess(data)
            }
            "openOverlay" -> {
                // This action sends no reply to output.
                val cjPayBankSignBackHookParams =
                    CJPayBankSignBackHookParams(input.overlay_schema)
                CJPayServiceManager.getInstance()
                    .getIService(ICJPayBankSignService::class.java)
                    .openOverlayPage(context, cjPayBankSignBackHookParams)
            }
            "open" -> {
                // Runs when the sign page reports its result and turns that result into the reply
                // for web content.
                val callback: IH5PayDataCallback = object : IH5PayDataCallback {
                    override fun onResult(code: Int, msg: String?, data: String?) {
                        val dataObj = JSONObject()
                        // Only code 1 adds page resources and timestamps. Null data gives an empty
                        // array and -1 timestamps. Data that is present but lacks a timestamp key
                        // gives 0, because that is what optLong returns for a missing key.
                        if (code == 1) {
                            val dataJson = if (data != null) JSONObject(data) else null
                            // 将预加载资源数据加入返回数据
                            dataObj.put("page_resources", dataJson?.optJSONArray("page_resources") ?: JSONArray())
                            dataObj.put("page_launch_timestamp", dataJson?.optLong("page_launch_timestamp") ?: -1)
                            dataObj.put("page_loaded_timestamp", dataJson?.optLong("page_loaded_timestamp") ?: -1)
                        }
                        dataObj.put("code", code)
                        dataObj.put("msg", msg ?: "")
                        // The code and message are set as output fields as well as in the data
                        // object.
                        output.code = code
                        output.msg = msg ?: ""
                        // 将返回数据回调给调用方
                        output.onSuccess(dataObj)
                    }
                }
                // The value that addH5Callback returns for the callback above is passed as the
                // last argument.
                val cjPayBankSignParams = CJPayBankSignParams(
                    input.bank_sign_url,
                    input.bank_sign_data,
                    input.bank_name,
                    input.return_url,
                    input.back_hook_action,
                    input.enable_font_scale,
                    input.override_loading,
                    CJPayCallBackCenter.getInstance().addH5Callback(callback)
                )
                CJPayServiceManager.getInstance()
                    .getIService(ICJPayBankSignService::class.java)
                    .openSignPage(context, cjPayBankSignParams)
            }
            "releasePreload" -> {
                // hitCache is also false when the service is not registered.
                val hitCache = CJPayServiceManager.getInstance()
                    .getIService(ICJPayBankSignService::class.java)?.releasePreloadedWebView() ?: false
                val data = JSONObject()
                // Code 1 with "Released" means a preloaded WebView was freed. Code 2 with "Not
                // hit" means there was nothing to release.
                data.put("code", if (hitCache) 1 else 2)
                data.put("msg", if (hitCache) "Released" else "Not hit")
                output.onSuccess(data)
            }
            else -> {
                val data = JSONObject()
                data.put("code", -1)
                data.put("msg", "action unspecified")
                output.onSuccess(data)
            }
        }
    }
}
