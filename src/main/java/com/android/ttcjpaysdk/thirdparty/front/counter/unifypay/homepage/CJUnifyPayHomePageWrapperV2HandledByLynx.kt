/*
 * Callback for events from a Lynx-rendered button. Only the key cjpay_button_info_action is
 * handled: an action code is read from the params, and the wrapper's error-dialog click listener
 * is run for it.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams

class CJUnifyPayHomePageWrapperV2HandledByLynx(private val wrapper: CJUnifyPayHomePageWrapperV2,
                                                private val buttonInfo: CJPayButtonInfo,
                                                private val buttonInfoSessionParams:CJUnifyPayProcessParams?) : Function2<String, Map<String, Any?>?, Unit> {
    override fun invoke(key: String, params: Map<String, Any?>?) {
        when (key) {
            "cjpay_button_info_action" -> {
                // A Number is truncated by toInt, so 3.7 becomes 3, and a numeric String is
                // parsed. Any other type, a missing key or a null map returns early, and a
                // non-numeric string gives null.
                val action = when(val actionValue = params?.get("action")){
                    is Number -> actionValue.toInt()
                    is String -> actionValue.toIntOrNull()
                    else -> return
                }
                // The listener is fetched for each event and clicked with a null view; nothing
                // happens if the wrapper returns no listener.
                action?.let { action ->
                    wrapper.getErrorDialogClickListener(
                            buttonInfo,  action, null, wrapper.getAppId(), wrapper.getMerchantId(), null, buttonInfoSessionParams)?.onClick(null)
                }
            }
        }
    }
}
