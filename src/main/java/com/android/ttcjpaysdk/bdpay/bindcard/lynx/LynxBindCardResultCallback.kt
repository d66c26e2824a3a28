/*
 * Receives the bind-card page's result string, parses it into a LynxBindCardCallbackBean, reports
 * it, and routes it through CJLynxBindCardDispatchUtil. A bean reporting success goes to
 * handleBindCardSuccess, and anything else goes to handleBindCardCancel.
 */
package com.android.ttcjpaysdk.bdpay.bindcard.lynx

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.bindcard.base.bean.LynxBindCardCallbackBean
import com.android.ttcjpaysdk.ttcjpayapi.IGeneralPay
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

class LynxBindCardResultCallback(
    private val dispatchUtil: CJLynxBindCardDispatchUtil, // 调度工具类
    private val schema: String?,               // 原始 schema
    private val payNewCardConfigsBackup: JSONObject? // 备份配置
) : IGeneralPay.IGeneralPayCallback {
    
    override fun onResult(func: Int, data: String?, data2: String?) {
        val callbackData = data!!
        val TAG = "BindCardDispatchUtil"
        CJLogger.i(TAG, "lynx bindcard callback data length is ${callbackData.length}")
        
        try {
            // 解析回调数据
            val bean = CJPayJsonParser.fromJson(callbackData, LynxBindCardCallbackBean::class.java)
            dispatchUtil.reportCallbackLog(bean, callbackData, schema)
            
            // 根据结果分发
            when (bean?.isSuccess()) {
                true -> {
                    dispatchUtil.handleBindCardSuccess(bean!!, callbackData, payNewCardConfigsBackup)
                }
                else -> {
                    dispatchUtil.handleBindCardCancel(bean)
                }
            }
        } catch (e: Exception) {
            CJLogger.e(TAG, "handleCallbackData error:${e.message}")
            CJReporter.reportException(null, "bind_card_callback_error", 1, "", e)
        }
    }
}
