/*
 * Drives the SDK's normal bind-card service the way a host page would, inside a Robolectric
 * activity, and prints every callback, event and page it produces. start first registers the
 * pay-result callback and a CJPayBindCardPayEvent observer. When the input has pay_configs it also
 * installs the new-card config callback. It then builds a NormalBindCardBean from the input and
 * starts the process. Afterwards it finishes the last Lynx page with lynx_result and lets the
 * caller's idle run the main looper. If the password-check fragment is shown, it types the input's
 * password into it, and it hands the next started activity to the caller's show.
 */
package com.android.ttcjpaysdk.example

import android.app.Application
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.android.ttcjpaysdk.bindcard.base.ui.VerifyPwdSafeFragment
import com.android.ttcjpaysdk.thirdparty.view.PwdEditText
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.eventbus.BaseEvent
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.eventbus.Observer
import com.android.ttcjpaysdk.base.framework.event.CJPayBindCardPayEvent
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayNewCardCallback
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService
import com.android.ttcjpaysdk.base.service.INormalBindCardCallback
import com.android.ttcjpaysdk.base.service.bean.NormalBindCardBean
import com.android.ttcjpaysdk.bindcard.base.utils.BindCardCommonInfoUtil
import com.bytedance.lynx.stub.LynxPageStandIn
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The host's bind-card call: the SDK's bind-card service from a host page, printing each callback. */
object BindCardHost {
    fun start(app: Application, input: JSONObject, idle: () -> Unit, show: (Intent) -> Unit) {
        // A freshly set-up activity hosts the flow; its fragment manager is where the password
        // check is looked up later, and its shadow is asked for the next started page.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        CJPayCallBackCenter.getInstance().setPayResultCallback { println("pay result code: $it") }
        EventManager.register(object : Observer {
            override fun listEvents(): Array<Class<out BaseEvent>> = arrayOf(CJPayBindCardPayEvent::class.java)
            override fun onEvent(event: BaseEvent) {
                (event as CJPayBindCardPayEvent).let { println("bind card pay event: ${it.code} ${it.data}") }
            }
        })
        // Without pay_configs no new-card callback is installed here, so nothing from this input
        // reaches getPayNewCardConfigs.
        input.optJSONObject("pay_configs")?.let { configs ->
            BindCardCommonInfoUtil.newCardCallback = object : ICJPayNewCardCallback {
                override fun getPayNewCardConfigs(): JSONObject = configs
                override fun isShowLoadingMask(): Boolean = false
                override fun showLoading(show: Boolean, message: String?) {}
            }
        }
        val bean = NormalBindCardBean().apply {
            // A missing key falls back to the default name, but valueOf throws
            // IllegalArgumentException for a name the enum lacks, so an unknown biz_type or
            // source_type ends start before the service is called.
            bizType = ICJPayNormalBindCardService.BizType.valueOf(input.optString("biz_type", "BDPay_Outer"))
            type = ICJPayNormalBindCardService.SourceType.valueOf(input.optString("source_type", "Pay"))
            // optString gives an empty string for a missing key; ifEmpty turns that into null, so
            // the bean then carries no Lynx schema.
            lynxBindCardSchema = input.optString("schema").ifEmpty { null }
            hostInfoJSON = input.optJSONObject("host_info") ?: JSONObject()
            processInfo = JSONObject()
        }
        val service = CJPayServiceManager.getInstance().getIService(ICJPayNormalBindCardService::class.java) as ICJPayNormalBindCardService
        service.startBindCardProcess(activity, ICJPayNormalBindCardService.BindCardType.TYPE_INDEPENDENT, bean, object : INormalBindCardCallback {
            override fun onEntranceResult(result: String) = println("entrance result: $result")
            // Read from the input each time the SDK asks; optBoolean gives false when "native" is
            // absent.
            override fun useNativeProcess(): Boolean = input.optBoolean("native")
            override fun onBindCardCancel(cancelReason: String?) = println("bind card cancelled: $cancelReason")
            override fun onBindCardResult(bankCardInfo: JSONObject?, bizOrderNo: String?, extraInfo: JSONObject?) =
                println("bind card result: card=$bankCardInfo order=$bizOrderNo")
        })
        // Only the last page in openPages is reported and finished; finishPage receives
        // lynx_result as JSON text, and without lynx_result the page is left open.
        LynxPageStandIn.openPages.lastOrNull()?.let { println("Lynx page opened: ${it.schema}") }
        input.optJSONObject("lynx_result")?.let { LynxPageStandIn.finishPage(it.toString()) }
        idle()
        // The tag is looked up only after idle so that fragment work the flow posted has run; a
        // missing fragment, or one of another type, skips the password step.
        val verify = activity.supportFragmentManager.findFragmentByTag("verifyPwdFragment") as? VerifyPwdSafeFragment
        if (verify != null) {
            println("password check shown")
            // An empty or missing password leaves the check untouched.
            input.optString("password").takeIf { it.isNotEmpty() }?.let { pwd ->
                verify.requireView().findViewById<PwdEditText>(com.ss.android.ugc.aweme.cjplugin.R.id.cj_pay_pwd_view).setText(pwd)
                // idle runs between setting the text and reading the error tip, so the check has
                // reacted; the tip is printed only while it is visible.
                idle()
                val tip = verify.view?.findViewById<android.widget.TextView>(com.ss.android.ugc.aweme.cjplugin.R.id.cj_pay_input_error_tip)
                if (tip?.visibility == android.view.View.VISIBLE) println("password tip: ${tip.text}")
            }
        }
        // Only one intent is taken from the started-activity queue, and it is opened with the
        // caller's show.
        shadowOf(activity).nextStartedActivity?.let { show(it) }
    }
}
