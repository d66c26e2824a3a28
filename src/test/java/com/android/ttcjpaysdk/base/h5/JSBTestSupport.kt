package com.android.ttcjpaysdk.base.h5

import android.content.Context
import android.os.Looper
import com.android.ttcjpaysdk.base.h5.cjjsb.CJJSBDispatcher
import com.android.ttcjpaysdk.base.h5.cjjsb.CJJSBRegistrations
import com.android.ttcjpaysdk.base.h5.standin.AlipayServiceStandIn
import com.android.ttcjpaysdk.base.h5.standin.BankSignServiceStandIn
import com.android.ttcjpaysdk.base.h5.standin.DyVerifyServiceStandIn
import com.android.ttcjpaysdk.base.h5.standin.FaceCheckServiceStandIn
import com.android.ttcjpaysdk.base.h5.standin.FrontMyBankCardServiceStandIn
import com.android.ttcjpaysdk.base.h5.standin.H5ServiceStandIn
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayAliPaymentService
import com.android.ttcjpaysdk.base.service.ICJPayAlipayAuthService
import com.android.ttcjpaysdk.base.service.ICJPayBankSignService
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.base.service.ICJPayFaceCheckService
import com.android.ttcjpaysdk.base.service.ICJPayFrontMyBankCardService
import com.android.ttcjpaysdk.base.service.ICJPayH5Service
import com.bytedance.caijing.sdk.biz.ccm.api.CJCcmApiService
import com.bytedance.caijing.sdk.biz.ccm.api.CJCcmApiServiceStandIn
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.ttcjpaysdk.code.skm.api.CJSkmService
import com.bytedance.ttcjpaysdk.code.skm.api.CJSkmServiceStandIn
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicReference

/** The SDK init's service stand-ins and bridge registrations, and a call that waits for its answer. */
object JSBTestSupport {

    fun registerAll() {
        val services = CJPayServiceManager.getInstance()
        val alipay = AlipayServiceStandIn()
        services.registerIService(ICJPayAliPaymentService::class.java, alipay)
        services.registerIService(ICJPayAlipayAuthService::class.java, alipay)
        services.registerIService(ICJPayDyVerifyService::class.java, DyVerifyServiceStandIn())
        services.registerIService(ICJPayFaceCheckService::class.java, FaceCheckServiceStandIn())
        services.registerIService(ICJPayH5Service::class.java, H5ServiceStandIn())
        services.registerIService(ICJPayBankSignService::class.java, BankSignServiceStandIn())
        services.registerIService(ICJPayFrontMyBankCardService::class.java, FrontMyBankCardServiceStandIn())
        CJServiceManager.register(CJCcmApiService::class.java, CJCcmApiServiceStandIn())
        CJServiceManager.register(CJSkmService::class.java, CJSkmServiceStandIn())

        CJJSBRegistrations.registerAll()
    }

    /** Calls [name] and waits up to [waitMs] for the answer; null when none came. */
    fun call(
        context: Context,
        name: String,
        params: JSONObject = JSONObject(),
        provider: ICJContextProvider? = null,
        url: String = "",
        waitMs: Long = 2000
    ): JSONObject? {
        val answer = AtomicReference<JSONObject?>()
        CJJSBDispatcher.call(context, name, params, provider, url) { answer.set(it) }
        val end = System.currentTimeMillis() + waitMs
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return answer.get()
    }

    fun JSONObject.data(): JSONObject = getJSONObject("data")
}
