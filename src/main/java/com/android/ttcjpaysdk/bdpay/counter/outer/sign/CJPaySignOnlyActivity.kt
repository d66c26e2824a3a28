/*
 * Reads the host's sign request from string extras, builds the host info and the outer pay bean
 * from them, and hands both to a sign manager. The manager starts by showing its own root view and
 * running its query. When it needs the sign-only page, it builds a CJPaySignOnlyWrapper whose root
 * replaces the content. Both paths end through finishWith: store the code in the callback center,
 * notify the host, close. Back goes to the sign-only page if one exists, otherwise to the manager.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.app.Activity
import android.os.Bundle
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo

/**
 * The SDK's sign entry: the host opens it (through CJPayRouterAPI) with the sign token and the
 * merchant as string extras — "payscore_apply_token" for a credit sign or "pre_entrustweb_id",
 * "app_id", "merchant_id", and optionally "pay_source", "page_source", "caller_package_name",
 * "process_info". Its sign manager shows the page the sign info names; when the flow ends the result code goes to the
 * host through the callback center and the page closes.
 */
class CJPaySignOnlyActivity : Activity() {
    var wrapper: CJPaySignOnlyWrapper? = null
    var signManager: CJSignManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent?.extras
        // A missing key, or a missing extras bundle, yields "" instead of null for every field
        // built with this helper.
        fun extra(key: String): String = extras?.getString(key) ?: ""
        val hostInfo = CJPayHostInfo().apply {
            appId = extra("app_id")
            merchantId = extra("merchant_id")
            setContext(this@CJPaySignOnlyActivity)
        }
        val bean = CJOuterPayBean().apply {
            this.hostInfo = hostInfo
            paySource = extra("pay_source")
            callerPackageName = extra("caller_package_name")
            // Unlike the other extras, process_info stays null when it is absent.
            processInfo = extras?.getString("process_info")
            // Each of the three keys is always put, with "" when the host did not send it.
            listOf("payscore_apply_token", "pre_entrustweb_id", "page_source").forEach { putExtraParam(it, extra(it)) }
        }
        // The code is stored before the notification so the host's listener reads the final
        // result, and only then does the activity close.
        val finishWith = { code: Int ->
            CJPayCallBackCenter.getInstance().setResultCode(code)
            CJPayCallBackCenter.getInstance().notifyPayResult()
            finish()
        }
        // The sign manager queries the sign info and opens the page its answer names: a standard
        // sign page, or the sign-only page, built here.
        val manager = CJSignManager(this, bean, hostInfo, finishWith) {
            // The wrapper reports a code and a message; only the code is passed on.
            CJPaySignOnlyWrapper(this, bean) { code, _ -> finishWith(code) }.also {
                wrapper = it
                setContentView(it.rootView)
            }
        }
        signManager = manager
        // The manager's root is shown first; building the sign-only page at 199 replaces it as the
        // content.
        setContentView(manager.rootView)
        manager.start()
    }

    override fun onBackPressed() {
        // Once the sign-only page exists it owns back entirely, and neither the manager nor the
        // default back runs.
        wrapper?.let { return it.onBackPressed() }
        if (signManager?.onBackPressed() == true) return
        // Leaving a standard sign page ends the flow with 104.
        signManager?.takeIf { it.wrapper != null }?.let { return it.onSignFinish(104) }
        super.onBackPressed()
    }
}
