package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.framework.manager.CJPayFragmentManager
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.bytedance.caijing.sdk.infra.base.compat.CJResourceFetcher
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.ss.android.ugc.aweme.lite.cj_plugin.R

/**
 * Back-press handling for the unify pay homepage, returning true whenever the press is consumed so
 * the host skips its default handling.
 */
class CJUnifyPayHomePageWrapperV2 : BaseWrapper(), ICJUnifyPayHomePageWrapper {

    companion object {
        private const val TAG = "CJUnifyPayHomePageWrapperV2"
        private val FRAGMENT_ID = R.id.ys
    }

    lateinit var activity: FragmentActivity
    var adapterProxy: CJUnifyPayAdapterProxy? = null
    lateinit var preVerifyManager: CJUnifyPreVerifyManager
    lateinit var uiModule: CJUnifyPayHomePageUIModule

    var cachedPreVerifyStrategy: PreVerifyTypeStrategy? = null
    var tradeConfirmResp: ICJUnifyPayTradeConfirmResp? = null
    var homepageState: UnifyPayHomepageState? = null
    var lastBackPressTime = 0L
    var isExiting = false
    var pageType = 0

    lateinit var fragmentManager: CJPayFragmentManager
    lateinit var lazyMethodModule: Lazy<Boolean>
    lateinit var checkAgainManagerLazy: Lazy<CJUnifyPayCheckAgainManager>

    override fun onBackPressed(): Boolean {
        // Once exiting has begun, further presses are swallowed.
        if (isExiting) {
            return true
        }
        
        // A previous press is still waiting on a retain dialog callback, and every path below
        // clears this flag when it finishes.
        if (uiModule.isHandlingBackPress) {
            return true
        }
        
        val pageMonitor = getPageMonitor()
        // Report the back press off the main thread when the adapter asks for it
        if (adapterProxy?.shouldReportAsync() == true) {
            CJPool.executeLogic({ pageMonitor.reportBackPress() })
        } else {
            pageMonitor.reportBackPress()
        }
        
        // Interceptors run in priority order, and the first one that consumes the press ends
        // handling.
        if (checkAgainManagerLazy.value.interceptBackPress(fragmentManager)) return true
        if (getStandardPayProcess().interceptBackPress()) return true

        if (preVerifyManager.interceptBackPress()) return true

        if (preVerifyManager.interceptBackPressForType(cachedPreVerifyStrategy?.verifyType)) return true

        // Only the homepage fragment gets retain handling; for any other fragment this returns
        // false.
        val fragmentById = activity.supportFragmentManager.findFragmentById(FRAGMENT_ID)
        if (fragmentById is CJUnifyPayHomePageFragment) {
            // Presses are debounced to one per 1000 ms. For example, presses at 5000 and 5600 are
            // 600 apart, so the second is swallowed. The timestamp is updated only when a press is
            // accepted.
            if (SystemClock.elapsedRealtime() - lastBackPressTime < 1000L) {
                return true
            }
            lastBackPressTime = SystemClock.elapsedRealtime()

            // The previous state is read before the flag is set and the fragment is notified.
            val previousState = uiModule.getPreviousState()
            uiModule.isHandlingBackPress = true
            findHomePageFragment()?.onWrapperBackPressed()
            // Each label falls back to a bundled string when the config value is null or empty.
            val retainTitle = if (getRetainConfig()?.retain_alert_title.isNullOrEmpty()) {
                CJResourceFetcher.getString(activity, 1174930531)
            } else {
                getRetainConfig()?.retain_alert_title
            }
            val retainLeftButton = if (getRetainConfig()?.retain_alert_left_button_text.isNullOrEmpty()) {
                CJResourceFetcher.getString(activity, 1174930530)
            } else {
                getRetainConfig()?.retain_alert_left_button_text
            }
            val retainRightButton = if (getRetainConfig()?.retain_alert_right_button_text.isNullOrEmpty()) {
                CJResourceFetcher.getString(activity, 1174930532)
            } else {
                getRetainConfig()?.retain_alert_right_button_text
            }
            
            if (previousState != null) {
                if (lazyMethodModule.value) {
                    // This branch applies only when backing out of the expanded state into a
                    // non-expanded one.
                    if (homepageState != UnifyPayHomepageState.EXPAND_STATE && previousState == UnifyPayHomepageState.EXPAND_STATE) {
                        val currentState = homepageState!!
                        uiModule.homepageStateManager?.applyState(currentState)
                        // A null result returns to the previous state, false shows the native
                        // fallback dialog, and true needs no further action. The dialog is posted
                        // to the UI thread because the callback's thread isn't assumed.
                        tryCloseWithKeepDialog { success ->
                            uiModule.isHandlingBackPress = false // \u6062\u590d\u72b6\u6001
                            when (success) {
                                null -> {
                                    CJLogger.w(TAG, "\u5982\u679c\u6709\u4e0a\u4e00\u4e2a\u754c\u9762\uff0c\u4e14\u4e0d\u662f\u5c55\u5f00\u6001\uff0c\u633d\u56de\u5f39\u7a97\u542f\u52a8\u5931\u8d25\uff0c\u8fd4\u56de\u5230\u4e0a\u4e00\u9875")
                                    switchHomepageState(previousState, false)
                                    handleHomepageState(null)
                                }
                                false -> {
                                    CJLogger.w(TAG, "\u5982\u679c\u6709\u4e0a\u4e00\u4e2a\u754c\u9762\uff0c\u4e14\u4e0d\u662f\u5c55\u5f00\u6001\uff0c\u633d\u56de\u5f39\u7a97\u542f\u52a8\u5931\u8d25\uff0c\u5c55\u793a\u515c\u5e95native\u5f39\u7a97")
                                    CJPool.runOnUIThread {
                                        getRetainDialogManager().showNativeDialog(
                                            RetainType.RETAIN_NATIVE_PREVIOUS_PAGE,
                                            retainTitle,
                                            retainLeftButton,
                                            retainRightButton,
                                            previousState
                                        )
                                    }
                                }
                                else -> {}
                            }
                        }
                        // The press is consumed now, and the flag is reset later in the callback.
                        return true
                    }
                }
                // With no retain dialog, the previous state is restored immediately.
                uiModule.isHandlingBackPress = false // \u6062\u590d\u72b6\u6001
                switchHomepageState(previousState, false)
                handleHomepageState(null)
            } else {
                // With no previous page, a null result closes the cashier with code 104.
                tryCloseWithKeepDialog { success ->
                    uiModule.isHandlingBackPress = false // \u6062\u590d\u72b6\u6001
                    when (success) {
                        null -> {
                            CJLogger.w(TAG, "\u633d\u56de\u5f39\u7a97\u542f\u52a8\u5931\u8d25\uff0c\u9000\u51fa\u6536\u94f6\u53f0")
                            // \u7ee7\u7eed\u6267\u884c\u9000\u51fa\u903b\u8f91
                            closeCashier(104, null)
                        }
                        false -> {
                            CJLogger.w(TAG, "\u633d\u56de\u5f39\u7a97\u542f\u52a8\u5931\u8d25\uff0c\u5c55\u793a\u515c\u5e95native\u5f39\u7a97")
                            CJPool.runOnUIThread {
                                getRetainDialogManager().showNativeDialog(
                                    RetainType.RETAIN_NATIVE,
                                    retainTitle,
                                    retainLeftButton,
                                    retainRightButton
                                )
                            }
                        }
                        else -> {}
                    }
                }
            }
            return true
        }
        return false
    }

}
