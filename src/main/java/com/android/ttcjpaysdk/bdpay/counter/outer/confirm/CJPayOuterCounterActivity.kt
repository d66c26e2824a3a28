/*
 * Hosts the outer counter in two frames: a root frame that the processor's loading covers, and a
 * content frame that later takes the home page. The callback id ties the intent to the pay bean
 * and to the caller's result. Every way out goes through end, which reports once and then
 * finishes.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.confirm

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.bdpay.counter.outer.CJPayOuterPayApi
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJDyPayResult
import com.android.ttcjpaysdk.bdpay.counter.outer.independent.ultra.CJPayOFullScreenWrapperUltra
import com.android.ttcjpaysdk.thirdparty.data.CJPayCheckoutCounterResponseBean

/**
 * The outer counter page, opened by [CJPayOuterPayApi.pay] (extra "callback_id"). Its processor
 * creates the trade by token; the page then shows the full-screen home page
 * ([CJPayOFullScreenWrapperUltra]: amount, vouchers, the method list and the pay button), which
 * confirms the trade with the selected method. The page ends the call with the result: 0 paid,
 * 102 the server refused, 104 left by the user or an error.
 */
class CJPayOuterCounterActivity : AppCompatActivity() {
    private var callbackId = 0
    private var payBean: CJOuterPayBean? = null
    private var processor: CJOuterCounterProcessor? = null
    private var ended = false
    private lateinit var content: FrameLayout
    var wrapper: CJPayOFullScreenWrapperUltra? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra reads as 0.
        callbackId = intent.getIntExtra(EXTRA_CALLBACK_ID, 0)
        payBean = CJPayOuterPayApi.getPayBean(callbackId)
        val root = FrameLayout(this)
        content = FrameLayout(this)
        root.addView(content)
        setContentView(root)
        // The processor's second callback argument is ignored here; only the result is passed on.
        val counter = CJOuterCounterProcessor(this, payBean, root, { result, _ -> end(result) }, ::showCounter)
        processor = counter
        if (counter.canProcess()) counter.startProcess() else end(CJDyPayResult.error(104, "no pay token"))
    }

    private fun showCounter(response: CJPayCheckoutCounterResponseBean) {
        // Clears the content frame first, so a second answer replaces the home page instead of
        // stacking a new one on top.
        content.removeAllViews()
        wrapper = CJPayOFullScreenWrapperUltra(this, content, response, payBean) { end(it) }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Before the home page exists, back leaves at once with 104; after that, the home page
        // decides.
        wrapper?.onBackPressed() ?: end(CJDyPayResult.error(104, "cancelled"))
    }

    private fun end(result: CJDyPayResult) {
        // ended makes end idempotent: the processor and the home page may both report, but the
        // caller hears only one result.
        if (ended) return
        ended = true
        processor?.stopProcess()
        CJPayOuterPayApi.notifyResult(callbackId, result)
        finish()
    }

    companion object {
        const val EXTRA_CALLBACK_ID = "callback_id"
    }
}
