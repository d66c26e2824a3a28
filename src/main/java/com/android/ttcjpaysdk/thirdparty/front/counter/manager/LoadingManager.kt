/*
 * Drives the payment counter's loading UI inside a host container: a full-size text loading view
 * is created lazily and added to the container, and every show or hide goes through a
 * security-loading helper whose callback decides whether that view appears. The container
 * background switches between a translucent black mask and transparent. `payBackgroundActive` is
 * shared between `updateBackground` and `showSecurityLoading`, so the mask is not reapplied while
 * it is already on. `notifyPayEnd` posts `runAfterPayFinish` through a Handler, either after one
 * second or on the next loop pass, and runs it only while the context is alive.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.manager

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.framework.event.CJPayFinishAllBindCardPageEvent
import com.android.ttcjpaysdk.base.ktextension.isAlive
import com.android.ttcjpaysdk.base.service.ICJPaySecurityLoadingService
import com.android.ttcjpaysdk.base.service.bean.DyPayProcessConfig
import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentKeys
import com.android.ttcjpaysdk.base.settings.bean.CJPayPerformanceOptConfig
import com.android.ttcjpaysdk.base.ui.Utils.CJPayDyBrandLoadingUtils
import com.android.ttcjpaysdk.base.ui.Utils.CJPaySecurityLoadingHelper
import com.android.ttcjpaysdk.base.ui.widget.CJPayTextLoadingView
import com.android.ttcjpaysdk.base.utils.CJPayAnimationUtils
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

class LoadingManager(private val container: ViewGroup?, activity: FragmentActivity?,
                     private val isIntegratedPay: Boolean, params: CallBack, private val isCompact: Boolean) {


    /**
     * Set inside the lazy initializer, so it becomes true on the first read of `loadingView`, even
     * when that read yields null because the context is null.
     */
    var loadingViewCreated = false
    private val context: Context? = activity
    private val callBack: CallBack = params

    // 支付页面黑色透明背景是否显示
    private var payBackgroundActive = false

    private val securityHelper: CJPaySecurityLoadingHelper? = CJPaySecurityLoadingHelper(activity, null, null, 0.26f, null )

    /**
     * The first access builds the view and adds it to the container at MATCH_PARENT in both
     * directions. Any later read returns that same view. Without a context it stays null.
     */
    val loadingView: CJPayTextLoadingView? by lazy {
        loadingViewCreated = true
        context?.run {
                val view =CJPayTextLoadingView(this)
                container?.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                return@run view
            }
        }

    fun runAfterPayFinish(callback: (() -> Unit)?) {
        // When `securityHelper` is null, the callback is invoked directly instead of being handed
        // to the helper.
        this.securityHelper?.updateSecurityLoadingAfterPayFinish(callback) ?: callback?.invoke()
    }

    /**
     * Nothing happens unless the context is an Activity. On the non-fingerprint path, a
     * `resultCode` of "0" only hides the brand loading and the text view. Any other code, such as
     * "1", first runs the hide path with the mask, then hides both.
     */
    fun processBindCardPayLoading(resultCode: String, isFingerPrint: Boolean) {
        val activity: Activity? = context as? Activity
        activity?.runOnUiThread {
            if (isFingerPrint) {
                EventManager.notify(CJPayFinishAllBindCardPageEvent(false))
                showLoading(payMessage = "", isNewCardPay = true)
            } else {
                if(resultCode != "0"){
                    showSecurityLoading(false, isPayScene = true, isPayNewCard = true, isShowMask = true)
                }
                CJPayDyBrandLoadingUtils.hideLoading()
                loadingView?.hide()
            }
        }
    }

    /**
     * `payBackgroundActive` changes only when the helper reports valid security info. The mask is
     * on only when this is a pay scene and the callback enables backgrounds. A missing context
     * yields color 0. Otherwise the background is fixed: transparent for integrated or compact
     * layouts, and black mask for the rest.
     */
    private fun updateBackground(isPayScene: Boolean, isDoAnim: Boolean) {
        if (this.securityHelper?.isValidSecurityInfo() == true) {
            payBackgroundActive = isPayScene && callBack.isBackgroundEnabled()
            if (isDoAnim) {
                CJPayAnimationUtils.bgColorTransition(container, payBackgroundActive)
            } else {
                container?.setBackgroundColor(
                    if (payBackgroundActive) {
                        context?.resources?.getColor(R.color.CJPayCommonBlackAlpha40)?: 0
                    } else {
                        context?.resources?.getColor(R.color.CJPayTransparentColor)?: 0
                    })
            }
        } else {
            container?.setBackgroundResource(if (isIntegratedPay || isCompact) R.color.CJPayTransparentColor else R.color.CJPayCommonBlackAlpha40)
        }
    }

    /**
     * showLoading和hideloading的焦点都集中在这2个api中，
     * 故把黑色透明背景相关的操作集中在这2个api中
     */
    private fun showSecurityLoading(isShow: Boolean, payMessage: String = "", isPayScene: Boolean = true,
                                    isPayNewCard: Boolean = false, isShowMask: Boolean = true,
                                    isDoAnim: Boolean = false, customScene: ICJPaySecurityLoadingService.LoadingCustomScene? = null,
                                    isBackgroundLocked: Boolean = false) {
        CJLogger.i(TAG, "showSecurityLoading: isShow:$isShow,payMessage:$payMessage,isPayScene:$isPayScene,isPayNewCard:$isPayNewCard,isShowMask:$isShowMask,isDoAnim:$isDoAnim, customScene:${customScene?.scene}")


        // 判断是否需要切换背景
        var isSwitchBackground = false

        // 需要安全Loading检验
        if (this.securityHelper?.isValidSecurityInfo() == true) {
            // When showing, the background is first cleared to transparent and the switch is
            // recorded, so a successful callback can restore the mask. When hiding, the mask is
            // applied only if it is not already active. A locked background skips both branches.
            if (isShow && !isBackgroundLocked) {
                updateBackground(isPayScene = false, isDoAnim = false)
                isSwitchBackground = true
            } else if (isShowMask && !payBackgroundActive && !isBackgroundLocked) {
                updateBackground(isPayScene = true, isDoAnim = isDoAnim)
                isSwitchBackground = true
            }
        }

        // Success shows the view with an empty message. Failure hides it. When the experiment
        // value is "1", the view is hidden only if it already exists, so that reading
        // `loadingView` does not create and add a view just to hide it.
        val securityCallBack: (Boolean, Boolean) -> Unit = { securitySuccess, isFitCertainRisk ->
            if (securitySuccess) {
                showLoadingView("")
                if (isSwitchBackground) {
                    updateBackground(isPayScene = true, isDoAnim = false)
                }
            } else {
                if (CJPayABExperimentKeys.hideLoadingIfCreated.value(true) == "1") {
                    // 如果 loadingView 已经被初始化，才隐藏
                    if (loadingViewCreated) {
                        loadingView?.hide()
                    }
                } else {
                    loadingView?.hide()
                }
            }
        }

        // 需要安全Loading检验
        if (this.securityHelper != null) {
            // The scene passed is pay or normal, following `isPayScene`. The duration-like
            // argument is 0 when `isHitLoadingUniform(true)` holds and 470 otherwise.
            this.securityHelper.showSecurityLoading(isShow, true,
                    securityCallBack,
                    if (isPayScene) ICJPaySecurityLoadingService.SecurityLoadingScene.SECURITY_LOADING_SCENE_PAY else ICJPaySecurityLoadingService.SecurityLoadingScene.SECURITY_LOADING_SCENE_NORMAL,
                    null,
                    null,
                    null,
                    false,
                    if (this.securityHelper.isHitLoadingUniform(true)) 0 else 470,
                    callBack.isIntegratedFlow(),
                    isPayNewCard,
                    true,
                    customScene)
        } else {
            // 不需要安全Loading检验
            securityCallBack.invoke(isShow, false)
        }
    }

    private fun showLoadingView(payMessage: String) {
        // An empty message keeps whatever text the view already holds. Calling this creates the
        // view if it does not exist yet.
        if (loadingView != null && !TextUtils.isEmpty(payMessage)) {
            loadingView?.payMessage = payMessage
        }
        loadingView?.show()
    }

    fun hideLoading(isShowMask: Boolean = true, isDoAnim: Boolean = false) {
        CJLogger.i(TAG, "hideLoading isShowMask:$isShowMask, isDoAnim:$isDoAnim, isPayNewCard:${false}")
        // Hiding is always treated as a pay scene and never as new-card pay.
        showSecurityLoading(isShow = false, isPayScene = true, isShowMask = isShowMask, isDoAnim = isDoAnim)
    }

    fun showLoading(payMessage: String = "", isPayScene: Boolean = true, isNewCardPay: Boolean = false,
                    customScene: ICJPaySecurityLoadingService.LoadingCustomScene? = null,
                    isBackgroundLocked: Boolean = false) {
        // Showing always requests the mask and never animates the background change.
        showSecurityLoading(true, payMessage, isPayScene, isPayNewCard = isNewCardPay, isShowMask = true, isBackgroundLocked = isBackgroundLocked, customScene = customScene)
    }

    fun notifyPayEnd(scenes: DyPayProcessConfig.Scenes?, payStatus: String, callback: (() -> Unit)? = null,
                     isNewCardPay: Boolean = false, payNewCardResult: String = "") {
        // A delay applies only when `payStatus` is "1" and the scene is INTEGRATED; a null scene
        // never matches.
        val integratedScene = isIntegratedScene(scenes, payStatus)
        var isDelay: Boolean = integratedScene
        // 如果Pay_new_card返回失败，则需要立即进行消息通知，不允许延时
        if (isNewCardPay == true) {
            // Example: INTEGRATED with status "1" and a new-card result of "5" gives `isDelay`
            // false, so the notice is not postponed.
            isDelay = isDelay && payNewCardResult == "0"
        }
        CJLogger.i(TAG, "notifyPayEnd $integratedScene,$isDelay")
        // The caller's callback runs at once, and the helper's finish update follows 1000 ms later
        // without a callback. The no-argument Handler posts to the current thread's Looper.
        if (isDelay) {
            callback?.invoke()

            Handler().postDelayed({
                if (context.isAlive()) {
                    runAfterPayFinish(null)
                } else {
                    CJLogger.i(TAG, "notifyPayEnd context is not alive, isDelay:$isDelay")
                }
            },1000)
        } else if (CJPayPerformanceOptConfig.get().redpacketFixType == 2) {
            callback?.invoke()
            Handler().postDelayed({ if (context.isAlive()) { runAfterPayFinish(null) }}, 0)
            CJReporter.reportException(null, "fixRedpacket_2", 1, "performTask invoke")
        } else {
            // By default, the callback is passed to the helper inside the post. If the context has
            // died, the callback runs only when `redpacketFixType` is 1; otherwise it is dropped
            // and only a log line is written.
            Handler().postDelayed({
                if (context.isAlive()) {
                    runAfterPayFinish(callback)
                } else {
                    if (CJPayPerformanceOptConfig.get().redpacketFixType == 1) {
                        callback?.invoke()
                        runAfterPayFinish(null)
                        CJReporter.reportException(null, "fixRedpacket_1", 1, "performTask invoke")
                    }
                    CJLogger.i(TAG, "context is Not Alive")
                }
            }, 0)
        }
    }

    companion object {

        const val DEFAULT_FLAG = 0

        // 支付状态为"1"且处于聚合场景
        private fun isIntegratedScene(scenes: DyPayProcessConfig.Scenes?, payStatus: String): Boolean {
            return payStatus == "1" && scenes == DyPayProcessConfig.Scenes.INTEGRATED
        }

        private const val TAG = "LoadingManager"
    }

    // 需要业务方传递是否聚合流程、是否有背景色
    interface CallBack {
        /**
         * Forwarded to the security helper on each show or hide.
         */
        fun isIntegratedFlow(): Boolean

        /**
         * Checked only when security info is valid, and together with the pay scene it decides
         * whether the black mask is shown.
         */
        fun isBackgroundEnabled(): Boolean
    }

}
