/*
 * Hands a third-party pay type to its channel service. invoke finds the component's item whose
 * ptcode matches the PayType, picks the WX or Alipay service from CJPayServiceManager, wraps the
 * item's sdk_info in a payload and calls executePay. If the service or the item is missing, the
 * pay stops with only a log line.
 */
package com.android.ttcjpaysdk.integrated.counter.component.invoke

import android.app.Activity
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayAliPaymentService
import com.android.ttcjpaysdk.base.service.ICJPayBasisPaymentService
import com.android.ttcjpaysdk.base.service.ICJPayWXPaymentService
import com.android.ttcjpaysdk.integrated.counter.component.config.PayType
import com.android.ttcjpaysdk.integrated.counter.data.PayComponentBean
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

/**
 * Pays a third-party pay type of the standard cashier (WeChat, Alipay) in the channel's app, with
 * the channel payload of its pay type item; the channel's result goes to the host's pay-result
 * callback.
 */
class ATPayInvokeProvider {
    fun invoke(activity: Activity?, bizParams: JSONObject?, payComponentBean: PayComponentBean?, payType: PayType) {
        // The first item with a matching ptcode wins. A null bean, a null list or no match all
        // give null.
        val item = payComponentBean?.pay_type_items?.firstOrNull { it.ptcode == payType.ptcode }?.paytype_item
        val services = CJPayServiceManager.getInstance()
        // pay_way in the payload is 1 for PayType.WX and 2 for PayType.ALIPAY. Any other type gets
        // no service.
        val (service, payWay) = when (payType) {
            PayType.WX -> services.getIService(ICJPayWXPaymentService::class.java) to 1
            PayType.ALIPAY -> services.getIService(ICJPayAliPaymentService::class.java) to 2
            else -> null to 0
        }
        if (service == null || item == null) {
            CJLogger.e("ATPayInvokeProvider", "no ${payType.ptcode} channel or pay type item")
            return
        }
        val payInfo = JSONObject().put("data", JSONObject().put("sdk_info", item.sdk_info.orEmpty()).put("pay_way", payWay))
        service.executePay(activity, item.app_id, payInfo, object : ICJPayBasisPaymentService.OnPayResultCallback {
            override fun onPayResult(code: Int, msg: String?) {
                // The code is stored before notifyPayResult so that the host reads this pay's
                // code.
                CJPayCallBackCenter.getInstance().setResultCode(code)
                CJPayCallBackCenter.getInstance().notifyPayResult()
            }
        }, bizParams)
    }
}
