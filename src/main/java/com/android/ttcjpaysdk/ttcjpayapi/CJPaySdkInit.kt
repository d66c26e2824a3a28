/*
 * Brings the SDK up for one application context. It copies a resource package from the class path
 * into the code cache and adds it to the app's assets, then sets up the environment and the
 * activity tracking. It fills the two service registries, CJServiceManager and
 * CJPayServiceManager, where other SDK code looks services up by interface class, starts the
 * client-decision loader on its own thread and registers the bridge methods. init is synchronized
 * and remembers the application context it finished with, so later calls for the same app return
 * at once.
 */
package com.android.ttcjpaysdk.ttcjpayapi

import android.app.Application
import android.content.Context
import android.content.res.AssetManager
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.framework.CJPayActivityManager
import com.android.ttcjpaysdk.base.h5.cjjsb.CJJSBRegistrations
import com.android.ttcjpaysdk.base.h5.standin.AlipayServiceStandIn
import com.android.ttcjpaysdk.base.h5.standin.DyVerifyCertStoreStandIn
import com.android.ttcjpaysdk.base.h5.standin.FaceCheckServiceStandIn
import com.android.ttcjpaysdk.base.encrypt.CJPayTFCCService
import com.android.ttcjpaysdk.base.h5.CJPayBankSignServiceImpl
import com.android.ttcjpaysdk.base.h5.CJPayH5ServiceImpl
import com.android.ttcjpaysdk.base.h5.CJPayMyBankCardServiceImpl
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayAliPaymentService
import com.android.ttcjpaysdk.base.service.ICJPayAlipayAuthService
import com.android.ttcjpaysdk.base.service.ICJPayBankSignService
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.base.service.ICJPayFaceCheckService
import com.android.ttcjpaysdk.base.service.ICJPayFrontMyBankCardService
import com.android.ttcjpaysdk.base.service.ICJPayH5Service
import com.android.ttcjpaysdk.verify.CJPayDyVerifyService
import com.android.ttcjpaysdk.clientdecision.CJPayIntelligenceJsLoader
import com.android.ttcjpaysdk.clientdecision.CJPayIntelligenceService
import com.android.ttcjpaysdk.clientdecision.CJPayPitayaClientDecisionCallback
import com.android.ttcjpaysdk.clientdecision.CJPayPitayaEventListener
import com.bytedance.caijing.sdk.infra.base.api.pitaya.PitayaService
import com.bytedance.caijing.sdk.infra.base.api.face.FaceService
import com.bytedance.caijing.sdk.infra.base.api.face.FaceServiceStandIn
import com.bytedance.caijing.sdk.infra.base.api.pitaya.PitayaServiceStandIn
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.android.ttcjpaysdk.verify.base.DyVerifyCenter
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.bdpay.bindcard.normal.CJPayNormalBindCardProvider
import com.android.ttcjpaysdk.bdpay.counter.outer.CJPayOuterPayServiceImpl
import com.android.ttcjpaysdk.base.service.IOuterPayService
import com.bytedance.lynx.stub.LynxPageStandIn
import com.bytedance.bullet.stub.BulletPreRenderStub
import com.bytedance.caijing.sdk.biz.CJTripServiceImpl
import com.bytedance.caijing.sdk.biz.ccm.api.CJCcmApiService
import com.bytedance.caijing.sdk.biz.ccm.CJCcmApiServiceImpl
import com.bytedance.caijing.sdk.infra.base.api.container.IBulletService
import com.bytedance.caijing.sdk.infra.base.api.fresco.FrescoGifService
import com.bytedance.caijing.sdk.stub.fresco.FrescoGifServiceStandIn
import com.bytedance.caijing.sdk.infra.base.api.tfcc.TFCCService
import com.bytedance.caijing.sdk.infra.base.api.trip.ICJTripService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.ttcjpaysdk.code.skm.api.CJSkmService
import com.bytedance.ttcjpaysdk.code.skm.api.CJSkmServiceImpl
import com.bytedance.ttcjpaysdk.code.common.api.CJCodePluginAbility
import com.bytedance.caijing.sdk.infra.base.api.btm.CJBtmService
import com.bytedance.caijing.sdk.infra.base.api.btm.CJBtmServiceStandIn
import com.bytedance.ttcjpaysdk.code.common.api.standin.CJCodePluginAbilityStandIn
import java.io.File

/**
 * The SDK's start: the host calls [init] once. It loads the SDK's second resource package (the
 * resources its code names by ids 0x46xxxxxx) and registers the SDK's services and bridge methods.
 * The services behind the bridge methods are other modules or outside systems; stand-ins from
 * stubs/ take their place.
 */
object CJPaySdkInit {

    /**
     * The name of the class-path resource, and also the name of its copy in the code cache
     * directory.
     */
    private const val RES_PACKAGE_46 = "cj_pay_res46.ap_"

    /**
     * Written only as the last step of init, so a run that throws partway leaves it unset and the
     * next call starts over from the beginning.
     */
    @Volatile
    private var initializedApp: Context? = null

    @JvmStatic
    @Synchronized
    fun init(context: Context) {
        // Normalises the context, so a call from any Activity of the same app matches the guard
        // below; a context whose applicationContext is null is used itself.
        val app = context.applicationContext ?: context
        // Identity check: the first call, or a call with a different application context, runs the
        // whole set-up again and registers every service anew.
        if (initializedApp === app) return
        // Done first, so the package's resources are in the app's assets before any service or
        // page is registered.
        loadResPackage46(app)
        (app as? Application)?.let {
            CJEnv.init(it)
            CJPayActivityManager.init(it)
        }
        CJPayHostInfo.applicationContext = app

        // Registrations in CJServiceManager, keyed by interface class; a repeated init registers
        // fresh instances under the same keys.
        CJServiceManager.register(ICJTripService::class.java, CJTripServiceImpl())
        CJServiceManager.register(IBulletService::class.java, BulletPreRenderStub)
        CJServiceManager.register(CJCcmApiService::class.java, CJCcmApiServiceImpl())
        CJServiceManager.register(FrescoGifService::class.java, FrescoGifServiceStandIn())
        CJServiceManager.register(CJSkmService::class.java, CJSkmServiceImpl())
        CJServiceManager.register(CJCodePluginAbility::class.java, CJCodePluginAbilityStandIn())
        CJServiceManager.register(CJBtmService::class.java, CJBtmServiceStandIn())
        CJServiceManager.register(TFCCService::class.java, CJPayTFCCService())
        // The settings service goes to the KMP service manager, keyed by a Kotlin class rather
        // than a Java class; after that, the KMP pages' routes are registered for this app.
        com.bytedance.kmp.spi.KmpServiceManager.register(com.android.ttcjpaysdk.kmp.base.settings.IKmpCJSettingService::class, com.android.ttcjpaysdk.kmp.base.settings.KmpCJSettingService())
        com.android.ttcjpaysdk.kmp.page.CJPayKmpPageActivity.registerRoutes(app)

        val services = CJPayServiceManager.getInstance()
        // One object is registered under both the payment interface and the authorisation
        // interface, so both lookups return the same instance.
        val alipay = AlipayServiceStandIn()
        services.registerIService(ICJPayAliPaymentService::class.java, alipay)
        services.registerIService(ICJPayAlipayAuthService::class.java, alipay)
        // Set before the verify service is registered; while it is null,
        // CJPayDyVerifyService.certSign and certOperate answer with "no certificate store", and
        // DyVerifyCenter fails cert verifies.
        DyVerifyCenter.certStore = DyVerifyCertStoreStandIn()
        services.registerIService(ICJPayDyVerifyService::class.java, CJPayDyVerifyService())
        services.registerIService(ICJPayFaceCheckService::class.java, FaceCheckServiceStandIn())
        services.registerIService(ICJPayH5Service::class.java, CJPayH5ServiceImpl())
        services.registerIService(ICJPayBankSignService::class.java, CJPayBankSignServiceImpl())
        services.registerIService(ICJPayFrontMyBankCardService::class.java, CJPayMyBankCardServiceImpl())
        services.registerIService(ICJPayNormalBindCardService::class.java, CJPayNormalBindCardProvider())
        services.registerIService(IOuterPayService::class.java, CJPayOuterPayServiceImpl())
        // The fingerprint service is built with the application context, not the caller's;
        // DyVerifyCenter.runFingerprint looks it up from this registry.
        services.registerIService(com.android.ttcjpaysdk.base.service.ICJPayFingerprintService::class.java, com.android.ttcjpaysdk.thirdparty.fingerprint.CJPayFingerprintService(app))
        // The general pay entry that TTCJPayUtilsInner.pay goes through; while it is null, that
        // pay returns without calling back.
        CJPayCallBackCenter.getInstance().generalPay = LynxPageStandIn

        // Client decision: the engine with the decision script, loaded off the main thread, and the event feed.
        CJServiceManager.register(FaceService::class.java, FaceServiceStandIn())
        CJServiceManager.register(PitayaService::class.java, PitayaServiceStandIn(CJPayPitayaClientDecisionCallback()))
        // The listener is stored as well as added to CJReporter, so repeated inits in the same
        // process find it set and do not add a second one.
        if (CJPayIntelligenceService.reporterListener == null) {
            CJPayIntelligenceService.reporterListener = CJPayPitayaEventListener().also { CJReporter.addOnEventListener(it) }
        }
        // Each init run starts a new named thread; init returns without waiting for the loader to
        // finish.
        Thread(CJPayIntelligenceJsLoader(app), "cjpay-pi-loader").start()

        // Bridge registration comes after every service registration; the guard field is set right
        // after it.
        CJJSBRegistrations.registerAll()
        initializedApp = app
    }

    /**
     * On every init, copies the package from the class loader's resources into codeCacheDir,
     * overwriting any earlier copy. It then passes the copy's path to the context's AssetManager
     * through addAssetPath, reached by reflection. It returns quietly when the class path has no
     * such entry; I/O and reflection errors propagate out of init.
     */
    private fun loadResPackage46(context: Context) {
        val input = CJPaySdkInit::class.java.classLoader?.getResourceAsStream(RES_PACKAGE_46) ?: return
        val file = File(context.codeCacheDir, RES_PACKAGE_46)
        // use closes both streams, even when the copy throws.
        input.use { ins -> file.outputStream().use { ins.copyTo(it) } }
        AssetManager::class.java.getMethod("addAssetPath", String::class.java)
            .invoke(context.assets, file.absolutePath)
    }
}
