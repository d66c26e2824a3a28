/*
 * Launches a credit activation page from an asset's jump URL and turns its result into one
 * ActivationStatus callback. startActivation reads the required amount and the activate-then-pay
 * flag from the bean, registers the observer and opens the URL. A URL whose cj_page_type is "lynx"
 * goes through the host's scheme opener; any other URL goes through the H5 service. The observer
 * takes the first finish or notify event, maps its code to a status, reports it to the callback
 * and unregisters itself, so the flag and amount set at start must stay fixed until then.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.eventbus.BaseEvent
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.eventbus.Observer
import com.android.ttcjpaysdk.base.framework.event.CJPayCreditPayNotifyCommonEvent
import com.android.ttcjpaysdk.base.framework.event.CJPayFinishH5ActivateEvent
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayH5Service
import com.android.ttcjpaysdk.base.service.ICJPayHostService
import com.android.ttcjpaysdk.base.service.bean.H5SchemeParamBuilder
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.UnifyPayProcessEventUtils
import com.bytedance.caijing.sdk.infra.base.compat.CJResourceFetcher
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import java.net.URLDecoder

class CJUnifyPayCreditPayProcess(
    private val context: Context,
    private val hostInfo: CJPayHostInfo?,
    private val callback: CJUnifyCreditPayCallback
) : CJUnifyPayBaseProcess() {

    private val tag = "UnifyCreditPayProcess"

    /**
     * Credit amount the activation must cover, parsed from real_trade_amount_raw; a value that
     * does not parse as an Int, such as "12.5", becomes 0.
     */
    private var creditAmount: Int = 0
    /**
     * True only when ext_map.active_then_pay is exactly "1"; only then are pay tokens from events
     * passed on to the callback.
     */
    private var activeThenPay: Boolean = false

    /**
     * Each status string equals the code carried by the result events, so the observer compares
     * event.code against these values.
     */
    enum class ActivationStatus(val status: String) {
        ACTIVATE_SUCCEED("0"),
        ACTIVATE_SUCCEED_BUT_INSUFFICIENT("1"),
        ACTIVATE_FAILED("-1"),
        ACTIVATE_CANCEL("-2"),
        ACTIVATE_TIMEOUT("-3"),
        ACTIVATE_URL_EMPTY("-4")
    }

    interface CJUnifyCreditPayCallback {
        fun onActivationResult(
            status: ActivationStatus,
            desc: String? = null,
            payToken: String? = null
        )
    }

    fun startActivation(bean: AssetInfoBean?) {
        CJLogger.i(tag, "start")
        val url = bean?.asset_extension_show_info?.jump_info?.url ?: ""
        // A non-empty URL could only come through the safe-call chain if bean was non-null, so the
        // bean!! below rests on this early return.
        if (url.isNullOrEmpty()) {
            callback.onActivationResult(
                status = ActivationStatus.ACTIVATE_URL_EMPTY,
                desc = CJResourceFetcher.getString(context, R.string.cj_pay_unify_pay_credit_activate_fail)
            )
            CJLogger.e(tag, "start url is null or empty")
            return
        }
        creditAmount =
            bean!!.asset_extension_show_info.jump_info.param.real_trade_amount_raw.toIntOrNull()
                ?: 0
        activeThenPay =
            bean.asset_extension_show_info.jump_info.ext_map.active_then_pay == "1"
        // The observer is registered before the page opens, so a result event posted while the
        // page is still open is received.
        EventManager.register(observer)
        UnifyPayProcessEventUtils.eventActivationStart(url, hostInfo)
        try {
            val uri = Uri.parse(url)
            val cjPageType = getQueryParam(uri, "cj_page_type")
            CJLogger.i(tag, "jump credit amount:$creditAmount, type:$cjPageType, url:$url")
            // getQueryParam returns "" for a missing or empty parameter, so only an explicit,
            // URL-decoded "lynx" takes the scheme route.
            if ("lynx" == cjPageType) {
                openSchemeAndReportLynx(url)
            } else {
                startH5Scheme(url)
            }
        } catch (e: Exception) {
            CJLogger.i(tag, "start ${e.message}")
            callback.onActivationResult(
                ActivationStatus.ACTIVATE_FAILED,
                CJResourceFetcher.getString(context, R.string.cj_pay_unify_pay_credit_activate_fail)
            )
        }
    }

    private fun startH5Scheme(url: String) {
        val h5Service = CJPayServiceManager.getInstance().getIService(ICJPayH5Service::class.java)
        val builder = H5SchemeParamBuilder().apply {
            setContext(context)
            setUrl(url)
            setHostInfo(CJPayHostInfo.toJson(this@CJUnifyPayCreditPayProcess.hostInfo))
        }
        h5Service?.startH5ByScheme(builder)
    }

    /**
     * The context-aware opener is preferred over the plain one; if neither is set, nothing opens,
     * but the readiness check below still runs.
     */
    private fun openSchemeAndReportLynx(schema: String?) {
        if (schema == null) {
            callback.onActivationResult(
                ActivationStatus.ACTIVATE_URL_EMPTY,
                CJResourceFetcher.getString(context, R.string.cj_pay_unify_pay_credit_activate_fail)
            )
            return
        }
        if (CJPayCallBackCenter.getInstance()
                .getOpenSchemeWithContextInterface() != null
        ) {
            CJPayCallBackCenter.getInstance().getOpenSchemeWithContextInterface()
                .openScheme(context, schema)
        } else if (CJPayCallBackCenter.getInstance().getOpenSchemeInterface() != null) {
            CJPayCallBackCenter.getInstance().getOpenSchemeInterface().openScheme(schema)
        }
        val hostService =
            CJPayServiceManager.getInstance().getIService(ICJPayHostService::class.java)
        // When the host reports the live plugin as unavailable, the schema is sent as both a
        // monitor record and an event named sdk_webcast_lynx_unready. Exceptions while building
        // these records are only logged, so reporting never disturbs the launch.
        if (hostService != null && !hostService.isLivePluginAvailable()) {
            try {
                CJLogger.i(tag, "live plugin is not available, schema is $schema")
                val merchantId = hostInfo?.merchantId ?: ""
                val appId = hostInfo?.appId ?: ""
                val oriParams =
                    CJPayParamsUtils.getCommonLogParams(merchantId, appId)
                oriParams.put("schema", schema)
                CJPayCallBackCenter.getInstance().onMonitor("sdk_webcast_lynx_unready", oriParams)
                CJPayCallBackCenter.getInstance().onEvent("sdk_webcast_lynx_unready", oriParams)
            } catch (e: Exception) {
                CJLogger.i(tag, "log exception, ${e.message}")
            }
        }
    }

    /**
     * Listens for exactly two event classes. Whichever arrives first ends the process by
     * unregistering the observer.
     */
    private val observer = object : Observer {

        override fun listEvents(): Array<Class<out BaseEvent>> {
            return arrayOf(CJPayFinishH5ActivateEvent::class.java, CJPayCreditPayNotifyCommonEvent::class.java)
        }

        override fun onEvent(event: BaseEvent) {
            if (event is CJPayFinishH5ActivateEvent) {
                processFinishH5Event(event)
            } else if (event is CJPayCreditPayNotifyCommonEvent) {
                processNotifyEvent(event)
            }
        }

        private fun processFinishH5Event(event: CJPayFinishH5ActivateEvent) {
            CJLogger.i(tag, "processFinishH5Event: $event")
            // Only "0", "-1" and "-2" are mapped directly. Any other code, including "1", is
            // reported as ACTIVATE_TIMEOUT with the unknown-failure text.
            when(event.code) {
                ActivationStatus.ACTIVATE_SUCCEED.status -> {
                    performActivateSucceed(event)
                }
                ActivationStatus.ACTIVATE_FAILED.status -> {
                    callback.onActivationResult(
                        ActivationStatus.ACTIVATE_FAILED,
                        CJResourceFetcher.getString(context, R.string.cj_pay_unify_pay_credit_activate_fail)
                    )
                }
                ActivationStatus.ACTIVATE_CANCEL.status -> {
                    callback.onActivationResult( ActivationStatus.ACTIVATE_CANCEL)
                }
                else -> {
                    callback.onActivationResult(
                        ActivationStatus.ACTIVATE_TIMEOUT,
                        CJResourceFetcher.getString(context, R.string.cj_pay_unify_pay_credit_activate_unknow_fail)
                    )
                }
            }
            // The finish event counts as a success only for code "0", whatever status the callback
            // received.
            UnifyPayProcessEventUtils.eventActivationFinish(event.code == ActivationStatus.ACTIVATE_SUCCEED.status, hostInfo)
            //单次生命周期只处理一次通知
            unregisterEvents()
        }

        private fun performActivateSucceed(event: CJPayFinishH5ActivateEvent) {
            // An empty amount means the page sent no figure, and the success path is taken. A
            // non-numeric amount becomes -1 but still counts as present, so with a non-negative
            // creditAmount it reads as insufficient. Example: creditAmount 5000 with amount "3000"
            // is insufficient, and "6000" succeeds.
            val hasResultAmount = event.amount.isNotEmpty()
            val amount =
                try {
                    if (hasResultAmount) event.amount.toInt() else -1
                } catch (e: Exception) {
                    CJLogger.e(tag, "performActivateSucceed e:${e.message}")
                    -1
                }
            if (hasResultAmount && amount < creditAmount) {
                callback.onActivationResult(
                    status = ActivationStatus.ACTIVATE_SUCCEED_BUT_INSUFFICIENT,
                    desc = CJResourceFetcher.getString(context, R.string.cj_pay_unify_pay_credit_activate_used_fail)
                )
            } else {
                val payToken =
                    if (activeThenPay) event.payToken else null
                // The page's own success text wins. The bundled success string is used only when
                // it is empty, and the same text is shown as a toast and passed to the callback.
                var desc = event.successDesc
                if (desc.isEmpty()) {
                    desc =
                        CJResourceFetcher.getString(context, R.string.cj_pay_unify_pay_credit_activate_success)
                }
                if (event.showSuccessToast) {
                    // The application context is used, so the toast does not depend on the page
                    // that posted the event.
                    CJPayBasicUtils.displayToast(context.applicationContext, desc)
                }
                callback.onActivationResult(
                    status = ActivationStatus.ACTIVATE_SUCCEED,
                    desc = desc,
                    payToken = payToken
                )
            }
        }

        private fun processNotifyEvent(event: CJPayCreditPayNotifyCommonEvent) {
            CJLogger.i(tag, "notify event:$event")
            // A notify event reports a payment outcome, so success uses the payment-success text.
            // Code "1" becomes a failure with no description, and every other code becomes a
            // failure with the payment-fail text.
            when(event.code) {
                ActivationStatus.ACTIVATE_SUCCEED.status -> {
                    val payToken =
                        if (activeThenPay) event.payToken else null
                    callback.onActivationResult(
                        status = ActivationStatus.ACTIVATE_SUCCEED,
                        desc = CJResourceFetcher.getString(context, R.string.cj_pay_unify_pay_credit_payment_success),
                        payToken = payToken
                    )
                }
                ActivationStatus.ACTIVATE_SUCCEED_BUT_INSUFFICIENT.status -> {
                    callback.onActivationResult(ActivationStatus.ACTIVATE_FAILED)
                }
                else -> {
                    callback.onActivationResult(
                        ActivationStatus.ACTIVATE_FAILED,
                        CJResourceFetcher.getString(context, R.string.cj_pay_unify_pay_credit_payment_fail)
                    )
                }
            }
            UnifyPayProcessEventUtils.eventActivationFinish(event.code == ActivationStatus.ACTIVATE_SUCCEED.status, hostInfo)
            //单次生命周期只处理一次通知
            unregisterEvents()
        }
    }

    /**
     * Also public, so the owner can stop listening before any event arrives.
     */
    fun unregisterEvents() {
        EventManager.unregister(observer)
    }

    /**
     * Parameters read from a Uri query are already decoded once, so URLDecoder decodes them a
     * second time; a "+" left in the value becomes a space.
     */
    private fun getQueryParam(uri: Uri, key: String) =
        if (TextUtils.isEmpty(uri.getQueryParameter(key))) {
            ""
        } else {
            URLDecoder.decode(uri.getQueryParameter(key))
        }
}
