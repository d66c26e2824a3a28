package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.framework.manager.CJPayFragmentManager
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
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPayWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPrePayWrapper
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayRetainConfig
import com.bytedance.caijing.sdk.infra.base.api.env.OnAppBackGroundListener
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.ss.android.ugc.aweme.lite.cj_plugin.R
import kotlin.Lazy
import org.json.JSONObject

class CJUnifyPayHomePageWrapper(
    override val cjContext: CJContext,
    private val globalDataId: Long,
) : BaseWrapper(), ICJUnifyPayHomePageWrapper {

    companion object {
        const val DEFAULT_CODE = 0
    }
    private val activity: FragmentActivity
    private val adapterProxy: CJUnifyPayAdapterProxy
    private var hostInfo: CJPayHostInfo?

    private val fragmentManager = CJPayFragmentManager(cjContext)
    private var preVerifyTypeStrategy: PreVerifyTypeStrategy? = null
    private val fingerprintEnabled: Lazy<Boolean>

    internal val optionShowInfoStorage = OptionShowInfoStorage(cjContext)

    private var backPressBlocked = false
    internal var homepageState: UnifyPayHomepageState = UnifyPayHomepageState.UN_PREPARE_STATE
    private var lastPreVerifyTypeStrategy: PreVerifyTypeStrategy? = null
    private var embeddedPreVerifyVM: UnifyPreVerifyBaseVM? = null
    internal var lastBackPressTime = 0L

    internal val payWrapper: CJUnifyPayWrapper
    internal val prePayWrapper: CJUnifyPrePayWrapper

    /**
     * Starts at Integer.MIN_VALUE, which differs from DEFAULT_CODE.
     */
    private var defaultResultCode = Integer.MIN_VALUE
    private var resultCode = 0

    private val paramMap = hashMapOf<String, String>()
    private var appBackGroundListener: OnAppBackGroundListener? = null

    private var hasShown = false
    private var hasClosed = false
    private var hasConfirmed = false
    private var previousProcess: String? = null

    private val expandRetainEnabled: Lazy<Boolean>
    private val isNewRetainTrigger: Lazy<Boolean>
    private val newSelectChannelLogic: Lazy<Boolean>

    internal val nativeRetainConfig: Lazy<CJPayRetainConfig>

    private val uiConfig: CJUnifyPayHomePageUIModule.CJUnifyPageHomePageUIConfig

    private var currentProcess: String? = null
    private var tradeConfirmResp: ICJUnifyPayTradeConfirmResp? = null

    private val paymentMethodCallback = bindPaymentMethodCallback()
    private val preVerifyGetParams = bindPreVerifyGetParams()
    private val preVerifyListener = bindPreVerifyListener()
    private val preVerifyEventReporter = bindPreVerifyEventReporter()
    private val preVerifyCommonDialog = PreVerifyCommonDialogImpl(cjContext)
    private val preVerifyStackStateCallback = PreVerifyStackStateCallbackImpl(
        wrapper = this,
        activity = activity,
    )

    private val operationCallback = bindOperationCallback()
    private val topAreaCallback = bindTopAreaCallback()
    private val frontHomePageAreaCallback = bindFrontHomePageAreaCallback()
    /**
     * LazyThreadSafetyMode.NONE does no locking, so this and the lazies below must be first read
     * from a single thread.
     */
    private val frontHomePageUIModule = lazy(LazyThreadSafetyMode.NONE) { CJUnifyPayFrontHomePageUIModule(this) }


    private val checkAgainManager = lazy(LazyThreadSafetyMode.NONE) { CJUnifyPayCheckAgainManager(cjContext) }
    private val retainDialogManager = lazy(LazyThreadSafetyMode.NONE) { RetainDialogManagerImpl(context = activity) }
    private val pageMonitor = lazy(LazyThreadSafetyMode.NONE) { PageMonitorImpl(wrapper = this) }

    internal lateinit var uiModule: CJUnifyPayHomePageUIModule
    internal lateinit var methodModule: CJUnifyPayHomePageMethodModule
    private val operationManager: CJUnifyPayOperationManager?
    internal val topAreaModule = CJUnifyPayHomePageTopAreaModule(cjContext, topAreaCallback)
    private lateinit var preVerifyManager: CJUnifyPreVerifyManager

    private val cJUnifyPrePayCallback = bindPrePayCallback()
    private val unifyPayCallback = bindUnifyPayCallback()

    // ========== Lifecycle ==========

    override fun onPause() {
        embeddedPreVerifyVM?.pause(null)
    }

    override fun onResume() {
        payWrapper.adapterProxy?.onResume()
        resumePreVerifyIfNeeded()
    }

    // ========== Public Methods ==========

    override fun getHomePageHeight(): Int {
        // A fixed height set on the UI module wins. Otherwise the root view's measured height is
        // used, which Android reports as 0 before the first layout.
        return uiModule.fixedHeight ?: uiModule.rootView.height
    }

    // ========== UI Helper Methods ==========

    private fun reportMethodChange() {
        // Stays false unless the callback passed to buildUnfoldAssetList sets it before
        // updateMethodParams reads it.
        var needBounce = false
        var creditPriceStr: String
        var deductProcessInfo: String
        val unfoldAssetList = methodModule.buildUnfoldAssetList(
            CJUnifyPayGlobalData.dataMap[globalDataId]?.renderInfo?.asset_info
        ) { isBounce: Boolean ->
            needBounce = isBounce
        }
        // With no global data for globalDataId the business params are left as they are, but the
        // operation manager is still told about the change below.
        CJUnifyPayGlobalData.get(globalDataId)?.businessParams?.let { businessParams ->
            // "--.--" stands in when no amount can be shown
            deductProcessInfo = optionShowInfoStorage.getShowAmount(getCurrentMethodTuple()?.optionShowInfoList) ?: "--.--"
            creditPriceStr = optionShowInfoStorage.getCreditPayInfo(getCurrentMethodTuple()?.optionShowInfoList)
            businessParams.updateMethodParams(
                deductProcessInfo,
                creditPriceStr,
                payWrapper.sessionParams?.methodTuple ?: getCurrentMethodTuple(),
                homepageState,
                unfoldAssetList,
                needBounce
            )
        }
        operationManager?.onMethodChanged(getCurrentMethodTuple())
    }

    private fun getProcessInfo(): JSONObject {
        // Callers always get a JSONObject; it is empty when no render info is stored for this id.
        return CJUnifyPayGlobalData.get(globalDataId)?.renderInfo?.process_info ?: JSONObject()
    }

    private fun findHomePageFragment(): CJUnifyPayHomePageFragment? {
        // The safe cast gives null when nothing is attached to that container or it holds a
        // different fragment type.
        return activity.supportFragmentManager.findFragmentById(R.id.ys) as? CJUnifyPayHomePageFragment
    }

    private fun resetPreVerifyAndUi() {
        // preVerifyManager is lateinit, so this throws if it runs before the manager is assigned.
        preVerifyManager.reset()
        uiModule.resetView()
    }

    private fun refreshMethodSelection() {
        // With no selected method the current selection in the UI is left untouched.
        getCurrentMethodTuple()?.let { uiModule.updateSelectedMethod(it) }
    }

    private fun resumePreVerifyIfNeeded() {
        // Pre-verify resumes only while the activity is alive, the page is in VERIFY_STATE and
        // back press is not blocked, so returning from background never restarts verification on a
        // closing page.
        if (!activity.isDestroyed && !activity.isFinishing &&
            homepageState == UnifyPayHomepageState.VERIFY_STATE && !backPressBlocked && homepageState != null
        ) {
            embeddedPreVerifyVM?.resume()
        }
    }


    private fun getMerchantAppId(): String {
        // Render info wins unless its app id is blank. Otherwise the adapter model's value is used
        // as it is, and an empty string comes back when neither exists.
        return CJUnifyPayGlobalData.get(globalDataId)?.renderInfo?.merchant_info?.app_id
            ?.takeIf { it.isNotBlank() }
            ?: CJUnifyPayGlobalData.get(globalDataId)?.adapterProxy?.adapterModel?.commonBizModel?.jhMerchantInfo?.app_id
            ?: ""
    }

    private fun getMerchantId(): String {
        // Same precedence as getMerchantAppId: render info unless blank, then the adapter model,
        // then an empty string.
        return CJUnifyPayGlobalData.get(globalDataId)?.renderInfo?.merchant_info?.merchant_id
            ?.takeIf { it.isNotBlank() }
            ?: CJUnifyPayGlobalData.get(globalDataId)?.adapterProxy?.adapterModel?.commonBizModel?.jhMerchantInfo?.merchant_id
            ?: ""
    }

    private fun getCurrentMethodTuple(): CJUnifyPayMethodTuple? {
        return methodModule.selectedMethodTuple
    }

    internal fun getFrontUiModule(): CJUnifyPayFrontHomePageUIModule = frontHomePageUIModule.value
    private fun getRetainConfig(): CJPayRetainConfig = nativeRetainConfig.value
    private fun checkNewRetainTrigger(): Boolean = isNewRetainTrigger.value
    private fun resolvePageMonitor(): PageMonitorImpl = pageMonitor.value
    private fun resolveRetainDialogManager(): RetainDialogManagerImpl = retainDialogManager.value

}
