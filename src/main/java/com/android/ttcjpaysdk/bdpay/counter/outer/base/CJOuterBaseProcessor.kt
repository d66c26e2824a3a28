/*
 * Base for processors that drive an outer payment flow on an activity and root view. Subclasses
 * decide through canProcess and run startProcess and stopProcess, while the base handles showing
 * loading and network errors. showLoading picks a LoadingType from isInnerInvoke and the helper's
 * mall flags, stores it on loadingHelper and shows that kind of loading. hideLoading reads the
 * stored type, undoes it and resets it to NONE, so it only has an effect after a type other than
 * NONE has been stored. Both do nothing while loadingHelper is null. dealWithNetError shows a tips
 * dialog whose handlers either report an error result or run the caller's retry callback.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.base

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPaySecurityLoadingService
import com.android.ttcjpaysdk.base.service.IOuterPayService
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.base.ui.Utils.CJPayDyBrandLoadingUtils
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.bdpay.counter.outer.CJBdCounterLoadingHelper
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJDyPayResult
import com.android.ttcjpaysdk.bdpay.counter.outer.customView.LoadSecurityLoadingCallback
import com.bytedance.caijing.sdk.infra.base.api.fresco.FrescoGifService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

/**
 * If payBean is null, the dialogs shown below fall back to callback id 0.
 */
abstract class CJOuterBaseProcessor(
    val attachedActivity: Activity,
    val payBean: CJOuterPayBean?,
    val rootView: ViewGroup,
    val counterCallback: CJOuterBizCallback
) {

    /**
     * Looked up once when the processor is built and may be null; every payService?. call then
     * does nothing, so no dialog appears.
     */
    val payService: IOuterPayService? =
        CJPayServiceManager.getInstance().getIService(IOuterPayService::class.java)

    /**
     * Must be assigned before loading can work: showLoading and hideLoading return without effect
     * while this is null.
     */
    var loadingHelper: CJBdCounterLoadingHelper? = null

    abstract fun canProcess(): Boolean

    abstract fun startProcess()

    abstract fun stopProcess()

    open fun shouldBlockBack() = false

    /**
     * Example: an inner invoke where useOuterLoading is false, invokeForInner is true and
     * hidePageLoading is true gives DIALOG, because earlier branches win. The same flags on an
     * outer invoke also give DIALOG. An outer invoke can only give DIALOG or FULLSCREEN.
     */
    open fun showLoading(isInnerInvoke: Boolean) {
        val helper = loadingHelper

        if (helper != null) {
            val loadingType = if (isInnerInvoke) {
                val data = helper.mall

                if (data != null) {
                    // A null flag counts as false, so a mall with no flags set falls through to
                    // FULLSCREEN.
                    val useOuterTradeConfirm = data.isUseOuterLoading() ?: false
                    val invokeForInner = data.isInvokeForInner() ?: false
                    val hidePageLoading = data.isHidePageLoading() ?: false
                    // Branch order sets priority: outer loading beats invokeForInner, and
                    // invokeForInner beats hidePageLoading.
                    when {
                        useOuterTradeConfirm -> {
                            CJBdCounterLoadingHelper.LoadingType.BIZ_LOADING
                        }

                        invokeForInner -> {
                            CJBdCounterLoadingHelper.LoadingType.DIALOG
                        }

                        hidePageLoading -> {
                            CJBdCounterLoadingHelper.LoadingType.NO_SHOW
                        }

                        else -> {
                            CJBdCounterLoadingHelper.LoadingType.FULLSCREEN
                        }
                    }
                } else {
                    CJBdCounterLoadingHelper.LoadingType.FULLSCREEN
                }
            } else {
                // The outer path ignores hidePageLoading, so it never picks NO_SHOW or
                // BIZ_LOADING.
                val data = helper.mall

                if (data != null) {
                    val useOuterTradeConfirm = data.isUseOuterLoading() ?: false
                    val invokeForInner = data.isInvokeForInner() ?: false
                    if (useOuterTradeConfirm || invokeForInner) {
                        CJBdCounterLoadingHelper.LoadingType.DIALOG
                    } else {
                        CJBdCounterLoadingHelper.LoadingType.FULLSCREEN
                    }
                } else {
                    CJBdCounterLoadingHelper.LoadingType.FULLSCREEN
                }
            }

            // Stored so that hideLoading later undoes the same kind of loading that was shown.
            helper.loadingType = loadingType

            when (loadingType) {
                CJBdCounterLoadingHelper.LoadingType.NO_SHOW -> {
                    // 不展示任何loading
                }

                CJBdCounterLoadingHelper.LoadingType.BIZ_LOADING -> {
                    // BIZ_LOADING draws nothing here; it only makes the trade confirm layout
                    // see-through, so the business side's own loading shows through.
                    helper.tradeConfirmLayout?.setBackgroundColor(Color.TRANSPARENT)
                }

                CJBdCounterLoadingHelper.LoadingType.DIALOG -> {
                    val loadingService = helper.securityLoadingService

                    // A null service, or a result that is false or null, counts as failure and
                    // triggers the fallback below.
                    val loadSuccess = loadingService?.showDialogLoadingForInnerInvoke(
                        helper.hostActivity, ICJPaySecurityLoadingService.SecurityLoadingScene.SECURITY_LOADING_SCENE_NORMAL,
                        JSONObject().apply {
                            put(
                                "loading_style_info", JSONObject().apply {
                                    put("loading_style", "breathe")
                                    put("show_pay_result", "0")
                                    put(
                                        "trade_confirm_paying_show_info", JSONObject().apply {
                                            put("min_time", "0")
                                            put(
                                                "text", "\u6296\u97f3\u652f\u4ed8"
                                            )
                                        }
                                    )
                                    put(
                                        "trade_confirm_pre_show_info", JSONObject().apply {
                                            put("min_time", "-1")
                                            put(
                                                "text",
                                                "\u5b89\u5168\u68c0\u6d4b\u901a\u8fc7"
                                            )
                                        }
                                    )
                                }
                            )
                        }.toString()
                    )
                    // Fallback is the older brand loading on the host activity; hideLoading's
                    // DIALOG branch hides both kinds, because either one may be showing.
                    if (loadSuccess != true) {
                        CJPayDyBrandLoadingUtils.showOldLoading(helper.hostActivity)
                    }
                }

                CJBdCounterLoadingHelper.LoadingType.FULLSCREEN -> {
                    // 展示整个页面的loading
                    helper.useFullScreenLoadingView()?.also { loadingView ->
                        if (loadingView.gifView == null) {
                            loadingView.gifView = CJServiceManager.getService(FrescoGifService::class.java)
                                ?.getSimpleDraweeView(loadingView.context)
                            loadingView.container?.addView(
                                loadingView.gifView, ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                            )
                        }
                        val gifView = loadingView.gifView
                        val securityLoadingConfig = CJPaySettingsManager.getInstance().cjPaySecurityLoadingConfig
                        // If any link in the settings chain is null, the URL becomes an empty
                        // string.
                        val repeatGifUrl = securityLoadingConfig?.experiment?.breathe?.dialog_repeat_gif ?: ""
                        val uri = Uri.parse(repeatGifUrl)
                        CJServiceManager.getService(FrescoGifService::class.java)?.startGif(
                            loadingView.context,
                            gifView,
                            uri,
                            ContextCompat.getDrawable(loadingView.context, R.drawable.cj_pay_img_security_loading),
                            Int.MAX_VALUE,
                            LoadSecurityLoadingCallback(loadingView, gifView)
                        )
                        loadingView.tvLoadingText?.viewVisible()
                        loadingView.container?.viewVisible()
                        loadingView.loadingLayout?.viewVisible()
                        // Gives the loading layout an opaque white background so it covers the
                        // page underneath.
                        loadingView.loadingLayout?.setBackgroundResource(R.color.cj_pay_pure_white)
                    }
                }

                CJBdCounterLoadingHelper.LoadingType.NONE -> {
                    // 直接返回
                }
            }
        }
    }

    fun hideLoading(callbackFirst: Boolean?, hideLoadingImmediately: Boolean) {
        // A null callbackFirst defaults to the opposite of hideLoadingImmediately. For example,
        // (null, true) gives false, so FULLSCREEN loading is hidden at once instead of faded.
        val callbackFirst = callbackFirst ?: !hideLoadingImmediately

        val helper = loadingHelper ?: return

        when (helper.loadingType) {
            CJBdCounterLoadingHelper.LoadingType.NO_SHOW -> {
                if (callbackFirst) {
                    // NO_SHOW showed nothing itself, but the fullscreen view may still be faded,
                    // and any outer loading tied to the mall's callback id is hidden.
                    helper.useFullScreenLoadingView()?.fade()
                }
                helper.mall?.also {
                    CJPayServiceManager.getInstance().getIService(IOuterPayService::class.java)
                        ?.hideOuterLoading(it.callbackId)
                }
            }

            CJBdCounterLoadingHelper.LoadingType.BIZ_LOADING -> {
                // Sets result code 110 and notifies the pay result before resetting the trade
                // confirm layout background.
                CJPayCallBackCenter.getInstance().apply {
                    resultCode = 110
                    notifyPayResult()
                }
                helper.tradeConfirmLayout
                    ?.setBackgroundColor(helper.hostActivity.resources.getColor(R.color.cj_pay_color_transparent))
            }

            CJBdCounterLoadingHelper.LoadingType.DIALOG -> {
                CJPayDyBrandLoadingUtils.hideLoading()
                helper.securityLoadingService?.hideDialogLoadingForInnerInvoke()
            }

            // When callbackFirst is true, the view fades out; otherwise text, animation and layout
            // are hidden at once.
            CJBdCounterLoadingHelper.LoadingType.FULLSCREEN -> {
                if (callbackFirst) {
                    // 调用隐藏整个页面的loading
                    helper.useFullScreenLoadingView()?.fade()
                } else {
                    helper.useFullScreenLoadingView()?.also {
                        it.tvLoadingText?.viewGone()
                        it.loadingAnimatable?.stop()
                        it.loadingLayout?.viewGone()
                    }
                }
            }

            // Returns before the shared cleanup, so the brand loading is left alone and the type
            // stays NONE.
            CJBdCounterLoadingHelper.LoadingType.NONE -> {
                // do nothing
                return
            }
        }

        // Shared cleanup for every type except NONE. Resetting to NONE makes a second hideLoading
        // call a no-op.
        CJPayDyBrandLoadingUtils.hideLoading()
        helper.loadingType = CJBdCounterLoadingHelper.LoadingType.NONE
    }

    /**
     * triggerForm is only logged. The retry path runs only through callback, so it is up to the
     * caller to restart whatever failed.
     */
    fun dealWithNetError(
        triggerForm: String,
        callback: () -> Unit
    ) {
        CJLogger.i("CJOuterBaseProcessor", "deal with network error: trigger form $triggerForm")

        val actionBDPay = CJPayButtonInfo().also {
            it.main_title = attachedActivity.getString(R.string.cj_pay_network_error)
            it.left_button_desc = attachedActivity.getString(R.string.cj_outer_pay_dialog_message_quit_pay)
            it.right_button_desc = attachedActivity.getString(R.string.cj_outer_pay_dialog_message_booking_and_pay)
        }
        payService?.showTipsDialog(
            attachedActivity,
            payBean?.callbackId ?: 0,
            actionBDPay,
            true,
            {
                // The first handler ends the flow with error result 104 and code 4, the second
                // runs callback, and the third does nothing.
                counterCallback.callback(CJDyPayResult.error(104), 4)
            }, { callback() }, { }
        )
    }

    companion object
}
