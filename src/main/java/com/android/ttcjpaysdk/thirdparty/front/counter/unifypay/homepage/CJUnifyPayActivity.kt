/*
 * Hosts the unified cashier. onCreate reads the order, builds the host info and the adapter proxy,
 * and registers both in CJUnifyPayGlobalData. It then places the home page fragment, which finds
 * them again by the returned key. The proxy's finished listener is the single exit: it sets the
 * activity result and finishes. Back presses, focus changes and destruction go to the proxy's core
 * callback when one is set.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.content.Intent
import android.os.Bundle
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.framework.BaseActivity
import com.android.ttcjpaysdk.base.framework.manager.CJPayFragmentManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.ss.android.ugc.aweme.lite.cj_plugin.R
import org.json.JSONObject

/**
 * The unified cashier's page. The host opens it with the order (extra [KEY_ORDER]: a JSON with
 * merchant_id, app_id, trade_no and the ext_params its server gets) and gets back the payment's
 * result code as the activity result, with the result's extras as [KEY_RESULT] (JSON).
 */
class CJUnifyPayActivity : BaseActivity() {
    private var adapterProxy: CJUnifyPayAdapterProxy? = null

    override fun getLayout(): Int = R.layout.cj_pay_unify_pay_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or malformed order extra becomes an empty JSON object, so every optString
        // below yields an empty string instead of failing.
        val order = runCatching { JSONObject(intent.getStringExtra(KEY_ORDER).orEmpty()) }.getOrDefault(JSONObject())
        val hostInfo = CJPayHostInfo().apply {
            merchantId = order.optString("merchant_id")
            appId = order.optString("app_id")
        }
        val proxy = CJUnifyPayAdapterProxy(hostInfo, null).apply {
            getTradeInfo().tradeNo = order.optString("trade_no")
            cjContext = CJContext.create(TAG, hostInfo.merchantId, hostInfo.appId, emptyMap())
            fragmentManager = CJPayFragmentManager(cjContext)
            containerView = findViewById(R.id.ys)
            darkBgContainer = containerView
            finishedListener = CJUnifyPayAdapterProxy.OnPaymentFinishedListener { code, result ->
                setResult(code, Intent().putExtra(KEY_RESULT, JSONObject(result as Map<*, *>).toString()))
                finish()
            }
        }
        adapterProxy = proxy
        // The fragment gets only this key, not the proxy, and looks the session up with it.
        val globalDataKey = CJUnifyPayGlobalData.put(CJUnifyPayGlobalData(proxy, hostInfo, null))
        // commitNow attaches the home page synchronously, before onCreate returns.
        supportFragmentManager.beginTransaction()
            .replace(R.id.ys, CJUnifyPayHomePageFragment.newInstance(globalDataKey, order.optJSONObject("ext_params")?.toString()))
            .commitNow()
    }

    @Deprecated("the host page's back key goes to the home page first")
    override fun onBackPressed() {
        // True only when a core callback exists and consumes the press; a null callback falls
        // through to cancelling with 104.
        if (adapterProxy?.coreCallback?.handleBackPressed() == true) return
        // The home page is not up (its session is still being created): leaving cancels the payment.
        adapterProxy?.onPaymentFinished(104, null)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        adapterProxy?.coreCallback?.onWindowFocusChanged(hasFocus)
    }

    override fun onDestroy() {
        // The core callback is told before release, while the proxy still holds it.
        adapterProxy?.coreCallback?.onActivityDestroy(this)
        adapterProxy?.release()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "CJUnifyPayActivity"
        const val KEY_ORDER = "order"
        const val KEY_RESULT = "result"
    }
}
