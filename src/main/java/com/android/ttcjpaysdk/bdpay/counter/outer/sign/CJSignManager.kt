package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.app.Activity
import android.widget.FrameLayout
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.network.ICJPayNetWorkCallback
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.bdpay.counter.outer.CJPayOuterBDPayCounterModel
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignInfoQueryResponse
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd.CJSignOnlyStdWrapper

/**
 * Starts the standard sign page for the bean's sign token: it queries the sign info, hands the
 * answer to the std wrapper, and passes the flow's end ([onFinish] with the result code) back to
 * the caller.
 */
class CJSignManager(
    private val activity: Activity,
    private val outerPayBean: CJOuterPayBean?,
    private val hostInfo: CJPayHostInfo?,
    private val onFinish: (Int) -> Unit
) : AbsCJSignWrapper.ISignAction {

    val rootView = FrameLayout(activity)
    var wrapper: AbsCJSignWrapper? = null
        private set
    var mobileMask: String = ""
        private set

    fun start() {
        val signWrapper = CJSignOnlyStdWrapper(rootView, activity, outerPayBean, hostInfo, this)
        wrapper = signWrapper
        CJPayOuterBDPayCounterModel().signInfoQuery(outerPayBean, object : ICJPayNetWorkCallback<CJPaySignInfoQueryResponse> {
            override fun onSuccess(data: CJPaySignInfoQueryResponse?) {
                if (data?.isResponseOK() == true) {
                    signWrapper.onSignInfoResult(data)
                    signWrapper.bindLoggerView()
                } else {
                    onFailure(data?.code, data?.msg)
                }
            }

            override fun onFailure(code: String?, msg: String?) {
                onQueryFinish("", false)
                if (!msg.isNullOrEmpty()) CJPayBasicUtils.displayToast(activity, msg)
                onSignFinish(104)
            }
        }, null, false)
    }

    fun onBackPressed(): Boolean = wrapper?.onBackPressed() ?: false

    override fun onQueryFinish(mobileMask: String, success: Boolean) {
        this.mobileMask = mobileMask
    }

    override fun onSignFinish(resultCode: Int) {
        wrapper?.release()
        onFinish(resultCode)
    }
}
