/*
 * Maps each retain dialog card event name to one of the home page's callbacks and logs every event
 * with the contact info. The handler is the lambda in eventHandler, which the retain engine
 * receives with its show call. Event names not listed are logged and otherwise ignored. When the
 * data object is null, msg and code read as empty and trade_creating reads as false.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.retain

import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.OptionShowInfoStorage
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayRetainContactInfo
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.toJson
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

/**
 * What the home page does on the events of its retain dialog card: "show" (the card shows),
 * "close" (the user leaves: the cashier closes with the event's msg and code), "choose_method"
 * (back to the method list), "back_home" (back to the cashier, the pre-verify steps close) and
 * "use_voucher" (the card's voucher option is picked for the method).
 */
class DialogEventHandler(
    private val renderInfo: UnifyCashierRenderInfo?,
    private val closePage: (msg: String, code: String, tradeCreatingOrNull: Boolean) -> Unit,
    private val onShow: () -> Unit,
    private val onMethodClick: () -> Unit,
    private val onHomeClick: () -> Unit,
    private val tupleGetter: () -> CJUnifyPayMethodTuple?,
    private val preVerifyManager: CJUnifyPreVerifyManager,
    private val optionShowInfoStorage: OptionShowInfoStorage,
    private val retainKey: String,
    private val contactInfoBuilder: () -> CJPayRetainContactInfo,
) {
    /**
     * contactInfoBuilder runs on each event, so the log shows the page's state when the event
     * arrives, not when the handler was built.
     */
    val eventHandler: (String, JSONObject?) -> Unit = { event, data ->
        CJLogger.i("DialogEventHandler", "$retainKey event:$event contact:${contactInfoBuilder().toJson()}")
        when (event) {
            "show" -> onShow()
            "close" -> closePage(data?.optString("msg").orEmpty(), data?.optString("code").orEmpty(), data?.optBoolean("trade_creating") ?: false)
            "choose_method" -> onMethodClick()
            "back_home" -> {
                // The pre-verify steps close before the home callback runs, so that callback runs
                // with those steps already gone.
                preVerifyManager.backToCashierHome()
                onHomeClick()
            }
            "use_voucher" -> if (tupleGetter() != null) optionShowInfoStorage.setOptionType(data?.optString("option_type"))
        }
    }
}
