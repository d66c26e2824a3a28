package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.ktextension.ifNullOrBlank
import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.safePutAll
import com.android.ttcjpaysdk.base.ui.CJPaySquareToast
import com.android.ttcjpaysdk.base.ui.component.CJToast
import com.android.ttcjpaysdk.base.ui.component.dialog.CJPayStdUIDialog
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageMethodModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.base.UnifyPreVerifyBaseVM
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.CJPayRetainEngine
import com.bytedance.caijing.sdk.infra.base.compat.CJResourceFetcher
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.bytedance.memoryx.StringBuilderCache
import org.json.JSONObject

class CJUnifyPayHomePageWrapper(
    val activity: FragmentActivity,
    val adapterProxy: CJUnifyPayAdapterProxy?
) : BaseWrapper(), ICJUnifyPayHomePageWrapper {

    companion object {
        private const val TAG = "CJUnifyPayHomePageWrapper"
    }

    var homepageState: UnifyPayHomepageState = UnifyPayHomepageState.FRONT_HOMEPAGE_STATE
    lateinit var uiModule: CJUnifyPayHomePageUIModule
    lateinit var methodModule: CJUnifyPayHomePageMethodModule

    var currentTitle: String? = null
    var paymentMethodsResp: ICJUnifyPayTradeConfirmResp? = null
    lateinit var preVerifyManager: CJUnifyPreVerifyManager
    var embeddedPreVerifyVM: UnifyPreVerifyBaseVM? = null

    var hasPendingState: Boolean = false
    var preVerifyStrategy: PreVerifyTypeStrategy? = null
    var preVerifyStrategy2: PreVerifyTypeStrategy? = null

    fun tryCloseWithKeepDialog(isShowDialog: (Boolean?) -> Unit) {
        val fatigue = retainDialogManager.getFatigue()
        CJLogger.i(TAG, StringBuilderCache.release(StringBuilderCache.get().append("tryCloseWithKeepDialog:").append(fatigue)))
        // A null result means the retain dialog was already shown for this fatigue, so nothing is
        // shown again. False means a dialog could not be shown.
        if (CJPayRetainEngine.getInstance().hasShownRetainDialog(fatigue)) {
            CJLogger.w(TAG, "已经展示过挽留弹窗")
            isShowDialog.invoke(null)
            return
        }

        // The page monitor shows its dialog on the logic pool when the adapter asks for it
        if (adapterProxy?.shouldRunOnLogicPool() == true) {
            CJPool.executeLogic { pageMonitor.showDialog() }
        } else {
            pageMonitor.showDialog()
        }

        // In the expanded mode the dialog info must be fetched first. A failed fetch reports false
        // and never shows the dialog.
        if (isExpandRetainDlgEnabled()) {
            retainDialogManager.fetchDialogInfoIfNeeded {
                if (it) {
                    retainDialogManager.showRetainDialog(fatigue, isShowDialog)
                } else {
                    isShowDialog.invoke(false)
                }
            }
        } else {
            retainDialogManager.showRetainDialog(fatigue, isShowDialog)
        }
    }

    fun updatePreVerifyModuleUI(event: JSONObject?) {
        CJLogger.i(TAG, "updatePreVerifyModuleUI: ${preVerifyStrategy2?.preVerifyType ?: ""}")
        // A null strategy, or one that is not embedded, leaves the pre-verify UI untouched.
        preVerifyStrategy2?.let { strategy2 ->
            // Embedded pre-verify
            if (strategy2.isEmbedded()) {
                preVerifyManager.getPreVerifyVM(strategy2.preVerifyType)?.let { headPreVerifyVM ->
                    // The embedded component is not the expected one: switch to it
                    if (headPreVerifyVM.getPreVerifyType() != embeddedPreVerifyVM?.getPreVerifyType()) {
                        CJLogger.i(TAG, "current embedded component unexpected, startPreVerify: $strategy2")
                        // The outgoing embedded VM is told the current homepage state before it is
                        // replaced.
                        embeddedPreVerifyVM?.onHomepageStateChanged(homepageState)

                        // Starting is skipped when the manager is already running this type, so it
                        // is not restarted here.
                        if (strategy2.preVerifyType != preVerifyManager.currentPreVerifyType) {
                            CJLogger.i(TAG, "updatePreVerifyModuleUI did startPreVerify")
                            preVerifyManager.startPreVerify(
                                strategy2.preVerifyType,
                                currentTitle,
                                event
                            )
                        }
                        val headPreVerifyView = headPreVerifyVM.getContentView()
                        // A null content view leaves the old view in place, but the head VM still
                        // becomes the tracked embedded VM.
                        if (headPreVerifyView != null) {
                            uiModule.preVerifyContainer.removeAllViews()
                            uiModule.preVerifyContainer.addView(headPreVerifyView)
                        }
                        embeddedPreVerifyVM = headPreVerifyVM
                    }
                }
                // The same pre-verify is already running: restart it with the new params
                if (strategy2.preVerifyType == preVerifyManager.currentPreVerifyType && event != null) {
                    CJLogger.i(TAG, "force updatePreVerifyModuleUI did startPreVerify")
                    preVerifyManager.startPreVerify(
                        strategy2.preVerifyType,
                        currentTitle,
                        event
                    )
                }
                // Refresh runs on every embedded update, whether or not a switch happened.
                embeddedPreVerifyVM?.refreshUI()
            }
        }
    }

    fun dispatchHomepageState(event: JSONObject?) {
        when (homepageState) {
            UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {}
            UnifyPayHomepageState.EXPAND_STATE -> {
                // Selection is cleared in every state except the front homepage, which is left as
                // is.
                methodModule.isSelected = false
                updateHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
                methodModule.showExpandState(null)
                embeddedPreVerifyVM?.onHomepageStateChanged(UnifyPayHomepageState.EXPAND_STATE)
            }
            UnifyPayHomepageState.CONFIRM_STATE -> {
                methodModule.isSelected = false
                updateHomepageState(UnifyPayHomepageState.CONFIRM_STATE, false)
                methodModule.showCollapsedState()
                embeddedPreVerifyVM?.onHomepageStateChanged(UnifyPayHomepageState.CONFIRM_STATE)
            }
            UnifyPayHomepageState.VERIFY_STATE -> {
                methodModule.isSelected = false
                // The pre-verify UI is updated before the state change. In this state the embedded
                // VM is not notified here, unlike the expand and confirm states.
                updatePreVerifyModuleUI(event)
                updateHomepageState(UnifyPayHomepageState.VERIFY_STATE, false)
                methodModule.showCollapsedState()
            }
        }
    }

    fun processButtonInfo(errorCode: String?) {
        // A null error code shows nothing.
        errorCode ?: return
        when (errorCode) {
            "CD000411",
            "CD000410",
            "CA5002",
            "CD005028" -> {
                // A missing message shows an empty toast text.
                val msg = paymentMethodsResp?.unifyCashierResult?.msg ?: ""
                CJToast.show(activity, msg = msg)
            }
            "CD005008" -> { // 页面内弹窗
                val buttonInfo = paymentMethodsResp?.unifyCashierResult?.button_info
                // The in-page dialog needs a non-blank description, a visible flag and the
                // single-button type. Otherwise the generic error toast is shown.
                if (buttonInfo != null && buttonInfo.page_desc?.isNotBlank() == true && buttonInfo.isShow && buttonInfo.button_type == CJPayButtonInfo.ButtonType.SINGLE_BUTTON.type) {
                    val eventData = JSONObject()
                    safePut(eventData, "button_type", buttonInfo.button_type)
                    // An empty main title falls back to the page description.
                    safePut(eventData, "title", buttonInfo.main_title.ifEmpty { buttonInfo.page_desc })

                    val trackExts = buttonInfo.track_exts
                    if (!trackExts.isNullOrBlank()) {
                        // Extra tracking fields from track_exts are merged into the same data sent
                        // with both the impression and click events.
                        safePutAll(eventData, safeCreate(trackExts))
                    }

                    val builder = CJPayStdUIDialog.Builder(activity)
                    builder.setTitle(buttonInfo.page_desc)
                    // A blank button label falls back to the platform OK string.
                    builder.setOp(ifNullOrBlank(buttonInfo.button_desc) {
                        activity.getString(android.R.string.ok)
                    }, null, View.OnClickListener {
                        CJUnifyPayEventUtils.onEvent("wallet_alert_ck", eventData)
                    })
                    builder.build().show()
                    CJUnifyPayEventUtils.onEvent("wallet_alert_pop_imp", eventData)
                } else {
                    // 兜底
                    CJToast.show(
                        activity,
                        msg = CJResourceFetcher.getString(1174930621, activity),
                        toastType = CJPaySquareToast.SquareToastType.ERROR.value
                    )
                }
            }
            "CA5001" -> {
                CJToast.show(
                    activity,
                    msg = CJResourceFetcher.getString(1174930621, activity),
                    toastType = CJPaySquareToast.SquareToastType.ERROR.value
                )
            }
            else -> {}
        }
    }
}
