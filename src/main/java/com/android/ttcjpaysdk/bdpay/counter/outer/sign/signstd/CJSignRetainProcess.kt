/*
 * Picks and shows a retain dialog when the user tries to leave a sign-only flow. It tries a Lynx
 * page first, then a native voucher panel, then a native keep dialog; the Lynx paths can also fall
 * back to a plain default dialog. Every layer reports back through the `IRetainAction` callbacks
 * in `config`. Two flags are shared across calls. `isRetainActive` is turned off by leave and
 * close outcomes, and once off, later `showSignRetain` calls return false. `isVoucherAgreed` is
 * attached to each retain click log.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.encrypt.CJPayEncryptHelper
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ktextension.isNotEmptyText
import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.android.ttcjpaysdk.base.ktextension.safeCreateJsonArray
import com.android.ttcjpaysdk.base.ktextension.safeOptNonEmptyString
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.safePutAll
import com.android.ttcjpaysdk.base.ktextension.showSafely
import com.android.ttcjpaysdk.base.ktextension.tf
import com.android.ttcjpaysdk.base.service.DyVerifyFlow
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.CJPayKeepDialogActionListenerAdapter
import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.CJPayKeepDialogConfig
import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.CJPayKeepDialogUtil
import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.RetainInfoV2Config
import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.keepDialogParamsOf
import com.android.ttcjpaysdk.base.ui.data.CJPayRetainUtils
import com.android.ttcjpaysdk.base.ui.data.DefaultRetainInfo
import com.android.ttcjpaysdk.base.ui.dialog.CJPayLynxKeepDialog
import com.android.ttcjpaysdk.base.ui.dialog.LynxDialogEvent
import com.android.ttcjpaysdk.base.ui.dialog.LynxKeepDialogFromScene
import com.android.ttcjpaysdk.base.ui.dialog.LynxKeepDialogShowPosition
import com.android.ttcjpaysdk.base.ui.dialog.nativev2.CJPayKeepDialogV2HorizontalDefault
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.AbsCJSignWrapper.AgreementViewPosition
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPaySignOnlyLogger
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPayVoucherBasePanel
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPayVoucherRetainPanel
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJSignHelper
import com.android.ttcjpaysdk.bdpay.counter.outer.utils.CJPayOuterLynxUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJStdLogger
import com.ss.android.ugc.aweme.cjplugin.R
import org.json.JSONException
import org.json.JSONObject

/**
 * One instance serves one sign page, and the Activity hosts every dialog it opens. The callers
 * drive it through `showSignRetain` and read `hasShownRetain`.
 */
class CJSignRetainProcess(private val activity: Activity, private val config: RetainCnf) {

    /**
     * 挽留容器的回调接口
     */
    interface IRetainAction {
        /**
         * 放弃挽留、离开时的回调
         */
        fun onCancel()

        fun onClose() // 挽留弹窗关闭

        fun onConfirm() // 继续签约
    }

    /**
     * 挽留容器所需的依赖
     */
    class RetainCnf(
        val pageState: CJSignPageState,
        val logger: CJPaySignOnlyLogger,
        val retainUniqueId: String,
        val action: IRetainAction,
        val agreementViewPosition: AgreementViewPosition = CJPayVoucherBasePanel.DEFAULT_AGREEMENT_POSITION,
        val initCheckBoxValue: Boolean = false,
        val checkBoxListener: ((Boolean) -> Unit)? = null,
        val verifyTypes: Set<String>? = null,
        val outerPayBean: CJOuterPayBean? = null,
    )

    /**
     * Starts true. `cancelRetain`, the Lynx confirm and cancel events, and the voucher close all
     * set it false. The native keep dialog's continue and the voucher confirm leave it unchanged.
     */
    private var isRetainActive = true
    /** True once a retain layer was left, closed or confirmed (retain is then off). */
    val hasShownRetain: Boolean get() = !isRetainActive
    /**
     * Set true only by the voucher panel's agree callback and never reset, so a later click log
     * still reports an earlier agreement.
     */
    private var isVoucherAgreed = false
    /**
     * Reads `pageState` on every call, so each dialog uses the sign bean as it is at that moment.
     */
    private fun signInfo() = config.pageState.signInfoBean

    /**
     * Shared leave path. It is used by the Lynx cancel-and-leave event, the native keep close, and
     * the voucher panel's close (when not from promotion) and cancel.
     */
    private fun cancelRetain() {
        isRetainActive = false
        config.action.onCancel()
    }

    /**
     * A fresh map is built on each call. It is given to the Lynx dialog and to the default dialog,
     * so both route their buttons through the same handlers.
     */
    private fun buildLynxDialogEventMap(): Map<LynxDialogEvent, (Dialog, JSONObject?) -> Unit> {
        return hashMapOf(
            LynxDialogEvent.ON_CONFIRM to { dialog: Dialog, _ ->
                CJStdLogger.i(TAG, "buildLynxDialogEventMap", "on confirm")
                dialog.dismissSafely()
                isRetainActive = false
                // `onClose` fires before `onConfirm`, so the caller sees the retain layer closed
                // before signing continues.
                config.action.onClose()
                config.action.onConfirm()
            },
            LynxDialogEvent.ON_CANCEL to { dialog: Dialog, _ ->
                CJStdLogger.i(TAG, "buildLynxDialogEventMap", "on cancel")
                dialog.dismissSafely()
                isRetainActive = false
                config.action.onClose()
            },
            LynxDialogEvent.ON_CANCEL_AND_LEAVE to { dialog: Dialog, _ ->
                CJStdLogger.i(TAG, "buildLynxDialogEventMap", "on cancel and leave")
                dialog.dismissSafely()
                cancelRetain()
            },
            LynxDialogEvent.CJPAY_GO_TO_PROMOTION to { _: Dialog, _ ->
                CJStdLogger.i(TAG, "buildLynxDialogEventMap", "on go to promotion")
                // The Lynx dialog is not dismissed here. The voucher panel opens in promotion
                // mode, so closing it only closes retain rather than cancelling. If the sign bean
                // has no voucher messages, the default dialog is shown instead.
                val result = showSignVoucherRetain(true)
                if (result) {
                    CJStdLogger.i(TAG, "onLynxGoToPromotion", "show native voucher retain")
                } else {
                    CJStdLogger.i(TAG, "onLynxGoToPromotion", "show default retain")
                    showSignDefaultRetain()
                }
            },
        )
    }

    /**
     * Builds the parameters for the Lynx retain page. The retain and protocol fields are parsed
     * from the bean's raw JSON strings. `is_open_verify_password` is "1" only when `verifyTypes`
     * contains the PASSWORD value. A null or empty set gives "0".
     */
    private fun buildKeepDialogParams(): Map<String, Any?> {
        val protocolData = JSONObject().apply {
            safePut(
                "protocol_group_names",
                safeCreate(signInfo().protocol_group_names_raw_string),
            )
            safePut("protocol_info", safeCreateJsonArray(signInfo().protocol_info_raw_string))
            safePut("protocol_guide_desc", signInfo().protocol_guide_desc)
        }
        // Common sign-and-pay parameters are merged first and sign-specific ones second, each
        // converted from the helpers' maps.
        val extraData = JSONObject().apply {
            // 签约&支付所需的公参
            safePutAll(
                JSONObject(CJSignHelper.buildCommonParams(config.outerPayBean) as Map<*, *>),
            )

            // 其他参数
            safePutAll(JSONObject(CJSignHelper.buildSignParams(signInfo()) as Map<*, *>))
        }

        val keepParams = JSONObject().apply {
            safePut("from_scene", "sign")
            safePut("retain_info_v2", safeCreate(signInfo().retain_info_v2_raw_string))
            safePut(
                "is_open_verify_password",
                tf(
                    config.verifyTypes?.contains(DyVerifyFlow.PASSWORD.value) == true,
                    "1",
                    "0",
                ),
            )
            safePut("protocol_data", protocolData)
            safePut("extra_data", extraData)
        }
        return keepDialogParamsOf(keepParams, true)
    }

    /**
     * Shows the plain two-button dialog. Any throwable is logged and swallowed, in which case
     * nothing is shown and no action callback fires.
     */
    private fun showSignDefaultRetain() {
        try {
            val retainInfo =
                signInfo().retain_info_v2?.unput_pwd_retain_info?.default_retain_info

            // 配置项优先使用端下发的内容，没有则兜底使用 settings 中的内容配置
            val settings = try {
                JSONObject(CJPaySettingsManager.getInstance().getSettingsInfo("cjpay_sign_retain_config"))
            } catch (e: JSONException) {
                JSONObject()
            }

            // Each text resolves in the same order: a non-empty value from `default_retain_info`,
            // then the settings key, then the resource. Example: the server title is empty and
            // settings lacks "title", so the result is the retain title resource.
            val title = retainInfo?.title.takeIf { it.isNotEmptyText() }
                ?: settings.safeOptNonEmptyString("title", activity.getString(R.string.CJPay_outer_sign_only_retain_title))

            // The bottom button text pairs with the "left_button_desc" setting and the continue
            // resource. The top button text pairs with "right_button_desc" and the close resource.
            val btnDesc1 = retainInfo?.bottom_retain_button_text.takeIf { it.isNotEmptyText() }
                ?: settings.safeOptNonEmptyString(
                    "left_button_desc",
                    activity.getString(R.string.CJPay_outer_sign_only_retain_button_continue),
                )

            val btnDesc2 = retainInfo?.top_retain_button_text.takeIf { it.isNotEmptyText() }
                ?: settings.safeOptNonEmptyString(
                    "right_button_desc",
                    activity.getString(R.string.CJPay_outer_sign_only_retain_button_close),
                )

            val keepDialogParams = DefaultRetainInfo(btnDesc1, title, btnDesc2, null)
            // Only the event map is supplied among the object arguments, so the default dialog's
            // confirm and cancel behave exactly like the Lynx ones.
            val ktConfig = RetainInfoV2Config(
                null, buildLynxDialogEventMap(), null, null, false, true, null, null, null, true,
                null, null, null, 0, "", "", false, null, null,
            )

            CJPayKeepDialogV2HorizontalDefault(
                activity,
                R.style.neutral_cj_pay_plain_dialog_Base,
                keepDialogParams,
                ktConfig,
                false,
            ).showSafely(activity)
        } catch (t: Throwable) {
            CJStdLogger.e(TAG, "showSignDefaultRetain", t.stackTraceToString())
        }
    }

    /**
     * 原生挽留弹窗配置
     */
    private val keepDialogConfig by lazy {
        // Built lazily, on first use by the native keep dialog, and then reused. It captures the
        // `retain_info_v2` and merchant info present at that first use.
        val retainInfoV2 = CJPayJsonParser.toJsonObject(signInfo().retain_info_v2)
        val merchantInfo = signInfo().merchant_info

        // Close cancels retain and logs click "0". Continue calls `onConfirm` and logs "1" but
        // leaves retain active, so a later `showSignRetain` can show a dialog again.
        val keepDialogListener = object : CJPayKeepDialogActionListenerAdapter() {
            override fun onShow(twiceCheck: Boolean, code: Int, keepDialogParams: JSONObject) {
                config.logger.uploadEvent("wallet_o_cashier_keep_pop_show") { }
            }

            override fun onClose(twiceCheck: Boolean, code: Int, keepDialogParams: JSONObject) {
                cancelRetain()
                config.logger.uploadRetainPageClick("0", isVoucherAgreed)
            }

            override fun onContinue(twiceCheck: Boolean, code: Int, keepDialogParams: JSONObject) {
                config.action.onConfirm()
                config.logger.uploadRetainPageClick("1", isVoucherAgreed)
            }
        }

        // These events serve a Lynx page opened from the keep config. Leaving cancels retain.
        // Confirm only dismisses, with no callback to the caller.
        val eventMap = mapOf(
            LynxDialogEvent.ON_CANCEL_AND_LEAVE to { dialog: Dialog, _: JSONObject? ->
                dialog.dismissSafely()
                cancelRetain()
            },
            LynxDialogEvent.ON_CONFIRM to { dialog: Dialog, _: JSONObject? ->
                dialog.dismissSafely()
            },
        )

        // A missing merchant or app id is stored as an empty string. If the callback center or its
        // track info is null, the trace id is null, and org.json's `put` then stores no `trace_id`
        // key. Exceptions are swallowed, leaving whatever keys were already put.
        val extraParams = JSONObject()
        try {
            extraParams.put("merchant_id", merchantInfo.merchant_id ?: "")
            extraParams.put("app_id", merchantInfo.app_id ?: "")
            val traceId = CJPayCallBackCenter.getInstance()?.trackInfo?.optString("trace_id", "")
            extraParams.put("trace_id", traceId)
        } catch (e: Exception) {
        }

        // Tags the dialog with the outer sign-only scene and the sign-and-pay retain position. The
        // params hook marks outgoing params with from = "native".
        val retainInfoV2Config = RetainInfoV2Config(
            retainInfoV2,
            eventMap,
            LynxKeepDialogFromScene.OUTER_SIGN_ONLY,
            LynxKeepDialogShowPosition.RETAIN_SIGN_AND_PAY,
            false,
            true,
            null,
            extraParams,
            null,
            true,
            null,
            null,
            { params: JSONObject? ->
                try {
                    params?.put("from", "native")
                } catch (e: Exception) {
                }
            },
            0,
            "",
            "",
            false,
            null,
            null,
        )

        // An anonymous subclass is created, keyed by the raw `retainUniqueId`. The Lynx and
        // voucher paths store an MD5 of that id instead.
        object : CJPayKeepDialogConfig(
            config.retainUniqueId,
            null,
            false,
            false,
            keepDialogListener,
            retainInfoV2Config,
        ) {}
    }

    /**
     * 展示独立签约挽留
     * @return 是否展示成功
     */
    fun showSignRetain(): Boolean {
        // 主动关闭挽留，则不展示
        if (!isRetainActive) {
            // Once retain is off, no layer is tried and the caller gets false.
            return false
        }

        val isShowLynxSuccess = try {
            val lynxUrl = signInfo().retain_info_v2?.lynx_retain_info?.lynx_schema
            // An empty or null `lynx_schema` skips Lynx without error and moves on to the voucher
            // panel.
            if (TextUtils.isEmpty(lynxUrl)) {
                CJStdLogger.i(TAG, "showSignLynxRetain", "lynx_schema is empty")
                false
            } else if (!CJPayOuterLynxUtils.isLynxAvailable()) {
                CJStdLogger.i(TAG, "showSignLynxRetain", "live plugin not available")
                false
            } else {
                // 更新挽留唯一键
                val retainUniqueId = CJPayEncryptHelper.md5Encrypt(config.retainUniqueId)
                CJPayRetainUtils.updateTradeNoInSp(retainUniqueId)
                CJPayLynxKeepDialog.showLynxDialog(
                    lynxUrl.orEmpty(),
                    activity,
                    buildLynxDialogEventMap(),
                    buildKeepDialogParams(),
                    {
                        CJStdLogger.i(TAG, "showSignLynxRetain", "update sp")
                    },
                    { dialog ->
                        CJStdLogger.i(TAG, "showSignLynxRetain", "fall back close")
                        dialog.dismissSafely()
                        val result = showSignVoucherRetain(false)
                        if (result) {
                            CJStdLogger.i(TAG, "onLynxDialogLoadFail", "show native voucher retain")
                        } else {
                            CJStdLogger.i(TAG, "onLynxDialogLoadFail", "show default retain")
                            showSignDefaultRetain()
                        }
                    },
                    false,
                    false,
                    true,
                )
                // True here means the dialog was requested, not that the page loaded. Later
                // failures are handled only by the fallback callback above.
                true
            }
        } catch (t: Throwable) {
            CJStdLogger.e(TAG, "showSignLynxRetain", t.stackTraceToString())
            // A throwable while preparing or showing Lynx is treated as not shown, so the voucher
            // and native layers are still tried.
            false
        }

        if (isShowLynxSuccess) {
            CJStdLogger.d(TAG, "sign_retain", "show lynx retain")
            return true
        }

        // Not from promotion, so this panel's close and cancel both end retain and set result code
        // 104.
        val isShowVoucherRetain = showSignVoucherRetain(false)
        if (isShowVoucherRetain) {
            CJStdLogger.d(TAG, "sign_retain", "show native voucher retain")
            return true
        }

        // Last layer, which builds `keepDialogConfig` on first reach. `showKeepDialog` decides
        // whether it can be shown.
        val isShowNativeSuccess = CJPayKeepDialogUtil.showKeepDialog(activity, keepDialogConfig, null, false)
        if (isShowNativeSuccess) {
            CJStdLogger.d(TAG, "sign_retain", "show keep retain")
            return true
        }

        // No layer was shown. The caller must handle leaving, because no action callback has
        // fired.
        return false
    }

    /*
     * 展示优惠挽留弹窗
     * */
    private fun showSignVoucherRetain(isFromLynxPromotion: Boolean): Boolean {
        val voucherRetainInfo =
            signInfo().retain_info_v2?.unput_pwd_retain_info?.voucher_retain_info?.retain_msg_list
        return if (!voucherRetainInfo.isNullOrEmpty()) {
            CJPayRetainUtils.updateTradeNoInSp(
                CJPayEncryptHelper.md5Encrypt(config.retainUniqueId),
            )
            CJPayVoucherRetainPanel(
                activity,
                signInfo(),
                config.agreementViewPosition,
                isFromLynxPromotion,
                isFromLynxPromotion.not(),
            ) {
                // The panel calls this when the voucher is agreed, and the flag then appears in
                // every later click log.
                isVoucherAgreed = true
            }.apply {
                setCloseListener {
                    dismissSafely()
                    // From a Lynx promotion, closing only closes retain (`onClose`). From the main
                    // chain, it sets result code 104 and cancels.
                    if (isFromLynxPromotion) {
                        isRetainActive = false
                        config.action.onClose()
                    } else {
                        CJPayCallBackCenter.getInstance().setResultCode(104)
                        cancelRetain()
                    }
                    config.logger.uploadRetainPageClick("0", isVoucherAgreed)
                }
                // Confirm does not dismiss the panel or turn retain off. It logs click "1" and
                // then calls `onPanelHide`.
                setConfirmListener {
                    config.action.onConfirm()
                    config.logger.uploadRetainPageClick("1", isVoucherAgreed)
                    config.logger.onPanelHide()
                }
                // Cancel always sets result code 104 and cancels retain, whatever the source, then
                // logs click "2".
                setCancelListener {
                    dismissSafely()
                    CJPayCallBackCenter.getInstance().setResultCode(104)
                    cancelRetain()
                    config.logger.uploadRetainPageClick("2", isVoucherAgreed)
                    config.logger.onPanelShow()
                }
                setInitCheckBoxValue(config.initCheckBoxValue)
                setCheckBoxListener(config.checkBoxListener)
                // Each protocol tap logs click "5" and passes the protocol name to
                // `onProtocolChecked`.
                setAgreementListener { protocolName ->
                    config.logger.uploadRetainPageClick("5", isVoucherAgreed)
                    config.logger.onProtocolChecked(protocolName)
                }
                showSafely(activity)
            }.also {
                // Runs after `showSafely`. It logs the show event with the unput-password retain
                // type, or an empty string when there is none, and then calls `onPanelDismiss`.
                config.logger
                    .uploadRetainPageShow(it.signInfoBean.retain_info_v2?.unput_pwd_retain_info?.type ?: "")
                config.logger.onPanelDismiss()
            }
            true
        } else {
            false
        }
    }

    companion object {

        private const val TAG = "CJSignRetainProcess"
    }
}
