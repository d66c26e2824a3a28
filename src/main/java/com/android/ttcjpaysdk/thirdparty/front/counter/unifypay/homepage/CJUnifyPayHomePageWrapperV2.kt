package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.framework.manager.CJPayFragmentManager
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.smart.CJPaySmartTemperatureHelper
import com.android.ttcjpaysdk.base.utils.CJHybridSharedStorageUtils
import com.android.ttcjpaysdk.base.utils.CJWalletCashierBtmUtils
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayFrontHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageMethodModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageTopAreaModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.operation.CJUnifyPayOperationManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.base.UnifyPreVerifyBaseVM
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.standard.core.CJStandardPayProcess
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.CJPayRetainEngine
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayRetainConfig
import com.android.ttcjpaysdk.thirdparty.verify.mode.FingerPrintTotpProofread
import com.bytedance.caijing.sdk.infra.base.api.env.CJHostService
import com.bytedance.caijing.sdk.infra.base.api.env.OnAppBackGroundListener
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.event.CJBtmUtils
import com.ss.android.ugc.aweme.lite.cj_plugin.R
import org.json.JSONObject

class CJUnifyPayHomePageWrapperV2 : BaseWrapper(), ICJUnifyPayHomePageWrapper {

    private var isDestroyed = false
    internal var lastBackPressTime: Long = 0
    var tradeConfirmResp: ICJUnifyPayTradeConfirmResp? = null
    internal var preVerifyStrategy: PreVerifyTypeStrategy? = null
    private var isExiting = false
    private var cachedPreVerifyStrategy: PreVerifyTypeStrategy? = null
    internal var preVerifyBaseVM: UnifyPreVerifyBaseVM? = null
    internal var refreshRequestId = 0
    internal var forceExpand = false
    internal var isDialogShowing = false
    internal var isHomePageReady = false

    lateinit var activity: FragmentActivity
        internal set

    var globalDataKey: Long = 0L

    lateinit var adapterProxy: CJUnifyPayAdapterProxy
        internal set
    lateinit var hostInfo: CJPayHostInfo
        internal set
    lateinit var fragmentManager: CJPayFragmentManager
        internal set
    lateinit var cjContext: CJContext
        internal set
    internal var degradeUnifyFetchOtpLazy: Lazy<Boolean>? = null
    internal lateinit var optionShowInfoStorage: OptionShowInfoStorage
    var homepageState: UnifyPayHomepageState? = null
    private lateinit var extraParams: HashMap<String, String>
    internal var tradeStatus = 0
    internal var lazyRetainState: Lazy<*>? = null
    internal var lazyStandardPayProcess: Lazy<CJStandardPayProcess>? = null
    private var lastPageId: String? = null
    internal var lazyFragmentHelper: Lazy<*>? = null
    internal var lazyDialogEnabled: Lazy<Boolean>? = null
    internal var checkAgainManagerLazy: Lazy<*>? = null
    internal var nativeRetainConfigLazy: Lazy<CJPayRetainConfig>? = null
    internal var uiConfig: CJUnifyPayHomePageUIModule.CJUnifyPageHomePageUIConfig? = null
    internal lateinit var homePageId: String
    internal var frontHomePageUIModuleLazy: Lazy<CJUnifyPayFrontHomePageUIModule>? = null
    internal var lazyPageHelper: Lazy<*>? = null
    internal var lazyRetainDialogManager: Lazy<Any>? = null
    internal var lazyPageMonitor: Lazy<Any>? = null
    internal lateinit var preVerifyManager: CJUnifyPreVerifyManager

    lateinit var uiModule: CJUnifyPayHomePageUIModule
        private set

    lateinit var methodModule: CJUnifyPayHomePageMethodModule
        private set
    internal var operationManager: CJUnifyPayOperationManager? = null

    lateinit var topAreaModule: CJUnifyPayHomePageTopAreaModule
        private set
    internal var appBackGroundListener: OnAppBackGroundListener? = null

    companion object {
        const val defaultState = 0
    }

    /**
     * This and the other lazy accessors below throw if their Lazy was not assigned before first
     * access.
     */
    val standardPayProcess: CJStandardPayProcess
        get() = lazyStandardPayProcess!!.value

    val methodTuple: CJUnifyPayMethodTuple?
        get() = methodModule.methodTuple

    val frontHomePageUIModule: CJUnifyPayFrontHomePageUIModule
        get() = frontHomePageUIModuleLazy!!.value

    fun retainConfig(): CJPayRetainConfig {
        return nativeRetainConfigLazy!!.value
    }

    val isDialogEnabled: Boolean
        get() = lazyDialogEnabled!!.value

    val pageMonitor: Any
        get() = lazyPageMonitor!!.value

    fun retainDialogManager(): Any {
        return lazyRetainDialogManager!!.value
    }

    override fun onPause() {
        // Pausing pre-verify is symmetric with the resume in triggerPreVerify.
        preVerifyBaseVM?.pause(null)
    }

    override fun onResume() {
        // The adapter resumes first, then pre-verify.
        val proxy = standardPayProcess.adapterProxy
        proxy?.onResume()
        triggerPreVerify()
    }

    /**
     * A fixed height wins. Otherwise the measured content height is used, which stays 0 until the
     * view is laid out.
     */
    override val homePageHeight: Int
        get() = uiModule.fixedHeight ?: uiModule.contentView.height

    fun changeMethodMonitor() {
        val genMethodParams = {
            // set by the method module while it builds the unfolded asset list
            var hasUnfoldAsset = false
            val unfoldAssetList = methodModule.getUnfoldAssetList(
                    CJUnifyPayGlobalData.dataMap[globalDataKey]?.renderInfo?.asset_info
            ) { hasUnfoldAsset = true }
            val businessParams = CJUnifyPayGlobalData.getData(globalDataKey)?.businessParams
            if (businessParams != null) {
                // A missing amount shows as "--.--" rather than an empty string.
                val amountText = optionShowInfoStorage.getAmountText(methodTuple?.optionShowInfoList)
                        ?: "--.--"
                val showInfoText = optionShowInfoStorage.getShowInfoText(methodTuple?.optionShowInfoList)
                // Prefers the tuple the pay process is running with and falls back to the module's
                // current tuple.
                val selectedTuple = standardPayProcess.processParams?.methodTuple ?: methodTuple
                businessParams.updateMethodParams(amountText, showInfoText, selectedTuple, homepageState, unfoldAssetList, hasUnfoldAsset)
            }
        }
        // Method params are rebuilt before operationManager hears of the change.
        genMethodParams()
        operationManager?.onMethodChanged(methodTuple)
    }

    val processInfo: JSONObject
        get() {
            // An empty JSONObject is returned when there is no render info, so callers never get
            // null.
            return CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.process_info ?: JSONObject()
        }

    fun homePageFragment(): CJUnifyPayHomePageFragment? {
        val frag = activity.supportFragmentManager.findFragmentById(R.id.ys)
        // Returns null when the fragment in container ys is not the home page fragment.
        return if (frag is CJUnifyPayHomePageFragment) frag else null
    }

    fun resetViews() {
        preVerifyManager.reset()
        uiModule.reset()
    }

    fun refreshMethodTuple() {
        // Does nothing while no method tuple is selected.
        val methodTuple = methodTuple ?: return
        uiModule.updateMethodTuple(methodTuple)
    }

    fun triggerPreVerify() {
        // onResume calls this, so it must do nothing once the activity is finishing or destroyed.
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        // Pre-verify resumes only in VERIFY_STATE and never while exiting.
        if (homepageState != UnifyPayHomepageState.VERIFY_STATE || isExiting) {
            return
        }
        if (homepageState != null) {
            preVerifyBaseVM?.resume()
        }
    }

    val appId: String
        get() {
            val renderAppId = CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.merchant_info?.app_id
            // A blank render-info app_id counts as missing. The adapter's merchant info is used
            // next, then "" if neither is set.
            if (renderAppId != null && renderAppId.isNotBlank()) {
                return renderAppId
            }
            return CJUnifyPayGlobalData.getData(globalDataKey)?.adapterProxy?.adapterModel?.commonBizModel?.jhMerchantInfo?.app_id ?: ""
        }

    val merchantId: String
        get() {
            val merchantId1 = CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.merchant_info?.merchant_id
            // Uses the same fallback as appId: render info first when not blank, then the
            // adapter's merchant info, then "".
            if (merchantId1 != null && merchantId1.isNotBlank()) {
                return merchantId1
            }
            return CJUnifyPayGlobalData.getData(globalDataKey)?.adapterProxy?.adapterModel?.commonBizModel?.jhMerchantInfo?.merchant_id ?: ""
        }

    override fun onDestroy() {
        // Teardown runs at most once, so repeated onDestroy calls don't release the engine and
        // managers twice or send the exit event again.
        if (isDestroyed) {
            return
        }
        isDestroyed = true
        val module = uiModule
        module.recommendAccount.dialog?.dismissSafely()
        // Detaches the layout listener so it cannot fire into a destroyed module.
        module.layoutContainer.viewTreeObserver.removeOnGlobalLayoutListener(module.globalLayoutListener)
        retainDialogManager()
        CJPayRetainEngine.getInstance().release()
        preVerifyManager.release()
        standardPayProcess.release()
        // After this removal, dataMap lookups by globalDataKey return null.
        CJUnifyPayGlobalData.dataMap.remove(globalDataKey)
        // Only a listener that was actually registered gets removed from the host service.
        appBackGroundListener?.let {
            val hostService = CJServiceManager.getService(CJHostService::class.java)
            hostService?.removeAppBackGroundListener(it)
        }
        CJUnifyPayEventUtils.onEvent("wallet_exit_cashier_process", JSONObject().apply {
            safePut("trade_status", CJUnifyPayEventUtils.getTradeStatus(tradeStatus))
        }, false)
        CJBtmUtils.clearPageBtm(uiModule.rootView)
        // Throws if degradeUnifyFetchOtpLazy was never assigned. The TOTP proofread state is reset
        // only when the degrade flag is false.
        if (!degradeUnifyFetchOtpLazy!!.value) {
            FingerPrintTotpProofread.reset()
        }
        // The event tracking state is shared statically, so it is cleared here to keep it out of a
        // later cashier session.
        CJUnifyPayEventUtils.trackParams = null
        CJUnifyPayEventUtils.reportedIds?.clear()
        CJUnifyPayEventUtils.reportedIds = null
        CJHybridSharedStorageUtils.cacheDataMap.remove("cj_pay_cashier_track_info")
        CJPaySmartTemperatureHelper().release()
        CJWalletCashierBtmUtils.updateCashierBtm("a24331.b05824.c0.d0", null)
    }
}
