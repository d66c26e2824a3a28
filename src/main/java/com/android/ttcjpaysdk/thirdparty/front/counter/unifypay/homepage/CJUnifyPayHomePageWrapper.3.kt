package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.framework.manager.CJPayFragmentManager
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.utils.CJHybridSharedStorageUtils
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.fragment.CJPayLynxGuideFragment
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPayWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPrePayWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.CJPayRetainEngine
import com.android.ttcjpaysdk.thirdparty.verify.mode.FingerPrintTotpProofread
import com.bytedance.caijing.sdk.infra.base.api.env.CJHostService
import com.bytedance.caijing.sdk.infra.base.api.env.OnAppBackGroundListener
import com.bytedance.caijing.sdk.infra.base.compat.CJResourceFetcher
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.event.CJBtmUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.ss.android.ugc.aweme.lite.cj_plugin.R
import org.json.JSONObject

class CJUnifyPayHomePageWrapper : BaseWrapper(), ICJUnifyPayHomePageWrapper {
    companion object {
        const val TAG = "CJUnifyPayHomePageWrapper"
    }

    // 页面是否被销毁
    var isDestroyed = false
    // 上次按返回键的时间
    var lastBackPressTime = 0L

    // 是否拦截返回事件
    private var backPressBlocked = false

    var preVerifyStrategy2: PreVerifyTypeStrategy? = null

    val activity: FragmentActivity

    // 全局数据表中本收银台的键
    val globalDataId: Long

    val adapterProxy: CJUnifyPayAdapterProxy?

    val fragmentManager: CJPayFragmentManager

    private val keepTotpProofread: Lazy<Boolean>

    var homepageState: UnifyPayHomepageState? = null

    val prePayWrapper: CJUnifyPrePayWrapper

    var tradeStatus = 0

    val payWrapper: CJUnifyPayWrapper

    private val expandRetainEnabled: Lazy<Boolean>

    private val checkAgainManager: Lazy<CJUnifyPayCheckAgainManager>

    lateinit var preVerifyManager: CJUnifyPreVerifyManager

    lateinit var uiModule: CJUnifyPayHomePageUIModule

    var appBackGroundListener: OnAppBackGroundListener? = null

    override fun onDestroy() {
        // Makes teardown idempotent: a second call returns here, so listeners are unregistered and
        // shared state is cleared only once.
        if (isDestroyed) {
            return
        }
        isDestroyed = true

        uiModule.recommendAccount.recommendDialog?.dismissSafely()
        uiModule.contentView.viewTreeObserver.removeOnGlobalLayoutListener(uiModule.globalLayoutListener)

        // 访问挽回弹窗管理器后释放挽回引擎
        retainDialogManager
        CJPayRetainEngine.getInstance().release()

        preVerifyManager.release()

        val payResultProcess = payWrapper.payResultProcess
        EventManager.unregister(payResultProcess.eventObserver)
        payWrapper.adapterProxy?.release()

        // Only this cashier's entry is removed from the shared map. Entries under other ids stay.
        CJUnifyPayGlobalData.globalDataMap.remove(globalDataId)

        prePayWrapper.incomePayProcess?.dialog?.dismiss()

        appBackGroundListener?.let { listener ->
            CJServiceManager.getService(CJHostService::class.java)?.removeAppBackGroundListener(listener)
        }

        val params = JSONObject()
        params.safePut("trade_status", CJUnifyPayEventUtils.getTradeStatusDesc(tradeStatus))
        CJUnifyPayEventUtils.trackEvent("wallet_exit_cashier_process", params, false)

        CJBtmUtils.unregisterPage(uiModule.rootView)

        // The TOTP proofread state survives the exit only when keepTotpProofread is true.
        // Otherwise the next flow starts from a reset state.
        if (!keepTotpProofread.value) {
            FingerPrintTotpProofread.reset()
        }

        CJUnifyPayEventUtils.commonParams = null
        // The set is cleared before the reference is dropped, so any other holder of the same set
        // also sees it empty.
        CJUnifyPayEventUtils.trackedIds?.clear()
        CJUnifyPayEventUtils.trackedIds = null

        CJHybridSharedStorageUtils.cacheDataMap.remove("cj_pay_cashier_track_info")

        // The flush is queued on the CPU pool after the exit event above is tracked, so it does
        // not block teardown.
        CJPool.executeCPU({ CJUnifyPayEventUtils.flushEvents() })
    }

    // 处理返回键事件
    override fun onBackPressed(): Boolean {
        // 如果拦截返回事件，则直接返回 true
        if (backPressBlocked) {
            return true
        }

        // 返回处理中，拦截返回事件
        if (uiModule.isHandlingBackPress) {
            return true
        }

        // 页面监控记录返回事件
        val monitor = pageMonitor
        // The monitor is read into a local first, so the async lambda uses the instance captured
        // now.
        if (adapterProxy?.needAsyncBackPress() == true) {
            CJPool.executeLogic({ monitor.onBackPress() })
        } else {
            monitor.onBackPress()
        }

        // 检查二次确认状态管理器是否消费了返回事件
        if (checkAgainManager.value.consumeBackEvent(fragmentManager)) {
            return true
        }

        // 检查支付结果处理进程是否消费了返回事件
        val payResultProcess = payWrapper.payResultProcess
        // While the after-pay guide is showing, back finishes the flow with the stored result code
        // and data.
        if (payResultProcess.afterPayGuideUtil?.isShowing() == true) {
            payResultProcess.processCallback.onResult(payResultProcess.resultCode, payResultProcess.resultData)
            return true
        }
        if (payResultProcess.resultPageHelper?.consumeBackPress() == true) {
            payResultProcess.processCallback.onResult(payResultProcess.resultCode, payResultProcess.resultData)
            return true
        }
        // A visible "guideFragment" swallows back without reporting a result.
        if (payResultProcess.afterPayGuideUtil != null) {
            val guideFragment = (payResultProcess.context as? FragmentActivity)?.supportFragmentManager
                ?.findFragmentByTag("guideFragment")
            if (guideFragment is CJPayLynxGuideFragment) {
                return true
            }
        }

        if (preVerifyManager.consumeBackEvent()) {
            return true
        }

        if (preVerifyManager.interceptBackPress(preVerifyStrategy2?.verifyType)) {
            return true
        }

        // 当前页面不是收银台首页时不处理返回事件
        if (activity.supportFragmentManager.findFragmentById(R.id.ys) !is CJUnifyPayHomePageFragment) return false

        // 如果两次返回事件间隔小于1秒，则直接返回 true
        if (SystemClock.elapsedRealtime() - lastBackPressTime < 1000) return true

        lastBackPressTime = SystemClock.elapsedRealtime()

        val curHomepageState = uiModule.getCurrentHomepageState()

        // 返回处理中，拦截返回事件
        uiModule.isHandlingBackPress = true

        homePageFragment?.onStartGoBackPageLogic()

        // Each text falls back to a string resource when the config value is null or empty.
        val title = if (!retainConfig?.retain_alert_title.isNullOrEmpty()) {
            retainConfig?.retain_alert_title
        } else {
            CJResourceFetcher.getString(activity, R.string.d80)
        }

        val dismissBtnText = if (!retainConfig?.retain_alert_left_button_text.isNullOrEmpty()) {
            retainConfig?.retain_alert_left_button_text
        } else {
            CJResourceFetcher.getString(activity, R.string.d7z)
        }

        val confirmText = if (!retainConfig?.retain_alert_right_button_text.isNullOrEmpty()) {
            retainConfig?.retain_alert_right_button_text
        } else {
            CJResourceFetcher.getString(activity, R.string.d81)
        }
        // A null retain result closes the cashier with code 104. A false result shows the native
        // fallback dialog on the UI thread.
        if (curHomepageState == null) {
            tryCloseWithKeepDialog { retainResult ->
                uiModule.isHandlingBackPress = false
                when (retainResult) {
                    null -> {
                        CJLogger.w(TAG, "挽回弹窗启动失败，退出收银台")
                        closeByFallbackRetainDialog(104, null)
                    }

                    false -> {
                        CJLogger.w(TAG, "挽回弹窗启动失败，展示兜底native弹窗")
                        CJPool.runOnUIThread { showFallbackRetainDialog(title, dismissBtnText, confirmText) }
                    }
                }
            }
        } else {
            if (expandRetainEnabled.value
                // 如果有上一个界面，且不是展开态
                && homepageState != UnifyPayHomepageState.EXPAND_STATE
                && curHomepageState == UnifyPayHomepageState.EXPAND_STATE
            ) {
                val previousState = homepageState!!
                // The previous state is applied before the retain dialog. A null result reapplies
                // the captured current state.
                uiModule.homepageStateManager?.updateState(previousState)
                tryCloseWithKeepDialog { retainResult ->
                    uiModule.isHandlingBackPress = false
                    when (retainResult) {
                        null -> {
                            CJLogger.w(TAG, "如果有上一个界面，且不是展开态，挽回弹窗启动失败，返回到上一页")

                            updateHomepageState(curHomepageState, false)
                            dispatchHomepageState(null)
                        }

                        false -> {
                            CJLogger.w(
                                TAG,
                                "如果有上一个界面，且不是展开态，挽回弹窗启动失败，展示兜底native弹窗"
                            )
                            CJPool.runOnUIThread {
                                showFallbackRetainDialog(
                                    curHomepageState,
                                    title,
                                    dismissBtnText,
                                    confirmText
                                )
                            }
                        }
                    }
                }
            } else {
                uiModule.isHandlingBackPress = false
                updateHomepageState(curHomepageState, false)
                dispatchHomepageState(null)
            }
        }
        // Any press that reaches the home-page logic is consumed.
        return true
    }

}
