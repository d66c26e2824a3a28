package com.android.ttcjpaysdk.ttcjpayapi

import android.app.Application
import android.content.Context
import android.content.res.AssetManager
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.framework.CJPayActivityManager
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
import com.bytedance.bullet.stub.BulletPreRenderStub
import com.bytedance.caijing.sdk.biz.CJTripServiceImpl
import com.bytedance.caijing.sdk.biz.ccm.api.CJCcmApiService
import com.bytedance.caijing.sdk.biz.ccm.CJCcmApiServiceImpl
import com.bytedance.caijing.sdk.infra.base.api.container.IBulletService
import com.bytedance.caijing.sdk.infra.base.api.trip.ICJTripService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.ttcjpaysdk.code.skm.api.CJSkmService
import com.bytedance.ttcjpaysdk.code.skm.api.CJSkmServiceStandIn
import java.io.File

/**
 * The SDK's start: the host calls [init] once. It loads the SDK's second resource package (the
 * resources its code names by ids 0x46xxxxxx) and registers the SDK's services and bridge methods.
 * The services behind the bridge methods are other modules or outside systems; stand-ins from
 * stubs/ take their place.
 */
object CJPaySdkInit {

    private const val RES_PACKAGE_46 = "cj_pay_res46.ap_"

    @Volatile
    private var initializedApp: Context? = null

    @JvmStatic
    @Synchronized
    fun init(context: Context) {
        val app = context.applicationContext ?: context
        if (initializedApp === app) return
        loadResPackage46(app)
        (app as? Application)?.let {
            CJEnv.init(it)
            CJPayActivityManager.init(it)
        }
        CJPayHostInfo.applicationContext = app

        CJServiceManager.register(ICJTripService::class.java, CJTripServiceImpl())
        CJServiceManager.register(IBulletService::class.java, BulletPreRenderStub)
        CJServiceManager.register(CJCcmApiService::class.java, CJCcmApiServiceImpl())
        CJServiceManager.register(CJSkmService::class.java, CJSkmServiceStandIn())

        val services = CJPayServiceManager.getInstance()
        val alipay = AlipayServiceStandIn()
        services.registerIService(ICJPayAliPaymentService::class.java, alipay)
        services.registerIService(ICJPayAlipayAuthService::class.java, alipay)
        services.registerIService(ICJPayDyVerifyService::class.java, DyVerifyServiceStandIn())
        services.registerIService(ICJPayFaceCheckService::class.java, FaceCheckServiceStandIn())
        services.registerIService(ICJPayH5Service::class.java, H5ServiceStandIn())
        services.registerIService(ICJPayBankSignService::class.java, BankSignServiceStandIn())
        services.registerIService(ICJPayFrontMyBankCardService::class.java, FrontMyBankCardServiceStandIn())

        CJJSBRegistrations.registerAll()
        initializedApp = app
    }

    private fun loadResPackage46(context: Context) {
        val input = CJPaySdkInit::class.java.classLoader?.getResourceAsStream(RES_PACKAGE_46) ?: return
        val file = File(context.codeCacheDir, RES_PACKAGE_46)
        input.use { ins -> file.outputStream().use { ins.copyTo(it) } }
        AssetManager::class.java.getMethod("addAssetPath", String::class.java)
            .invoke(context.assets, file.absolutePath)
    }
}
