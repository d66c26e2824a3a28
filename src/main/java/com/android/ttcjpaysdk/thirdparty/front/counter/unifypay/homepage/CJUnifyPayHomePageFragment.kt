/*
 * Drives the home page's start-up. onViewCreated finds the session saved under the key in its
 * arguments and asks the adapter proxy for a pre-trade create, built from the trade number, host
 * ids and ext params. On a usable answer it stores the answer in the session and builds
 * CJUnifyPayHomePageWrapperV2 on the fragment's own FrameLayout. Every failure ends the payment
 * through the proxy rather than showing an error here. Afterwards the fragment forwards resume and
 * pause to the wrapper and keeps at most one common dialog, dismissing the previous one before
 * showing the next.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ui.CJPayInputKeyboardHelper
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogBuilder
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogUtils
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.integrated.counter.data.unifypay.ICJUnifyPayTradeCreateResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateReq
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/**
 * The unified cashier's home page in its host activity (container ys). It creates the cashier
 * session of the order (pre-trade create through the adapter proxy), keeps the answer in the
 * session's [CJUnifyPayGlobalData] and builds the home page wrapper on its view. A failed create
 * ends the payment: 109 without an answer (network), 102 with none, 108 logged out (CA3100),
 * 105 otherwise.
 */
class CJUnifyPayHomePageFragment : Fragment() {
    /** The dialog the home page shows over itself (error, retain ...); null when none shows. */
    var commonDialog: CJPayCommonDialog? = null
        private set

    /** The home page built on the session's answer; null until the pre-trade create answers. */
    var wrapper: ICJUnifyPayHomePageWrapper? = null
        private set

    /**
     * Read from the arguments on every access, so it lasts as long as the fragment's arguments do.
     */
    private val globalDataKey: Long
        get() = arguments?.getLong(KEY_GLOBAL_DATA) ?: 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val data = CJUnifyPayGlobalData.getData(globalDataKey)
        // Without a session there is no proxy to report through, so the host activity is finished
        // directly, with no payment result code set.
        val proxy = data?.adapterProxy ?: run {
            CJLogger.w(TAG, "no cashier session for $globalDataKey")
            activity?.finish()
            return
        }
        // The request repeats the order's identifiers: the trade number stored on the proxy and
        // the host's merchant and app ids.
        val req = CJUnifyRefreshPreTradeCreateReq().apply {
            tradeNo = proxy.getTradeInfo().tradeNo
            merchantId = data.hostInfo?.merchantId
            appId = data.hostInfo?.appId
            extParams = arguments?.getString(KEY_EXT_PARAMS)
        }
        proxy.requestPreTradeCreate(req, object : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {
            override fun onSuccess(resp: ICJUnifyPayTradeCreateResp?) {
                onTradeCreated(view as ViewGroup, data, resp)
            }

            override fun onFailure(code: String?, message: String?) {
                CJLogger.i(TAG, "pre trade create failed: $code $message")
                // Any failure of the call maps to 109, whatever code and message came back; those
                // are only logged.
                proxy.onPaymentFinished(109, null)
            }
        })
    }

    private fun onTradeCreated(root: ViewGroup, data: CJUnifyPayGlobalData, resp: ICJUnifyPayTradeCreateResp?) {
        val proxy = data.adapterProxy ?: return
        val renderInfo = resp?.getUnifyCashierRenderInfo()
        // A create counts only when the answer exists, succeeded and carries render info. Example:
        // a successful answer without render info still ends with 105.
        if (resp == null || !resp.isSuccess() || renderInfo == null) {
            proxy.onPaymentFinished(
                when {
                    resp == null -> 102
                    resp.getCode() == "CA3100" -> 108
                    else -> 105
                }, null
            )
            return
        }
        // The answer may arrive after the page was left; then nothing is stored or built.
        val host = activity ?: return
        if (host.isFinishing || !isAdded) return
        // The answer is stored in the shared session before the wrapper is built, because the
        // wrapper is given only the session key.
        data.renderInfo = renderInfo
        data.tradeCreateResp = resp
        wrapper = CJUnifyPayHomePageWrapperV2(host, root, globalDataKey)
    }

    override fun onResume() {
        super.onResume()
        // Before the pre-trade create answers there is no wrapper, and these calls do nothing.
        wrapper?.onResume()
    }

    override fun onPause() {
        super.onPause()
        wrapper?.onPause()
    }

    /** Shows [builder]'s dialog over the home page, in place of the one showing. */
    fun showCommonDialog(builder: CJPayDialogBuilder?) {
        val host = activity ?: return
        // A null builder or a finishing activity shows nothing and leaves the current dialog up.
        if (builder == null || host.isFinishing) return
        // dismissSafely is called on a possibly null dialog, so the first show needs no check.
        commonDialog.dismissSafely()
        // If initDialog returns null, the field becomes null and no dialog shows.
        commonDialog = CJPayDialogUtils.initDialog(builder)?.also { it.show() }
    }

    /** Shows the standard two-button dialog that [builder] makes over the home page, in place of the one showing. */
    fun showCommonDialog(builder: CJPayCommonDialog.DialogBuilder) {
        val host = activity ?: return
        if (host.isFinishing) return
        commonDialog.dismissSafely()
        commonDialog = builder.build().also { it.show() }
    }

    /** Closes the dialog showing over the home page. */
    fun dismissHomePage() {
        commonDialog.dismissSafely()
        // Clearing the field lets later code treat the page as having no dialog.
        commonDialog = null
    }

    /** The wrapper handles a back press: a keyboard that is up goes first. */
    fun onWrapperBackPressed() {
        // Only hides the system keyboard; the back press is not consumed here.
        activity?.let { CJPayInputKeyboardHelper.hideSystemKeyboard(it) }
    }

    fun getFragmentName(): String = TAG

    companion object {
        private const val TAG = "CJUnifyPayHomePageFragment"
        private const val KEY_GLOBAL_DATA = "global_data_key"
        private const val KEY_EXT_PARAMS = "ext_params"

        /** The home page of the session [globalDataKey]; [extParams] (JSON) goes with the order to the server. */
        @JvmStatic
        fun newInstance(globalDataKey: Long, extParams: String?) = CJUnifyPayHomePageFragment().apply {
            arguments = Bundle().apply {
                putLong(KEY_GLOBAL_DATA, globalDataKey)
                putString(KEY_EXT_PARAMS, extParams)
            }
        }
    }
}
