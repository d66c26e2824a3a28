/*
 * Replays the action carried by a cjpay_button_info_action event through the wrapper's error
 * dialog click listener, as if its button had been clicked; other event names are ignored.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams

class HandledByLynxLambda(
    private val wrapper: CJUnifyPayHomePageWrapper,
    private val buttonInfo: CJPayButtonInfo?,
    private val buttonInfoSessionParams: CJUnifyPayProcessParams?
) : (String, Map<*, *>?) -> Unit {
    override fun invoke(name: String, params: Map<*, *>?) {
        if (name == "cjpay_button_info_action") {
            // A Number is truncated by toInt, and a String is parsed, so "6" gives 6 while "abc"
            // gives null and is skipped. A missing map or any other type returns at once.
            val action = when (val value = params?.get("action")) {
                is Number -> value.toInt()
                is String -> value.toIntOrNull()
                else -> return
            }
            if (action != null) {
                // The listener is called with a null view and no onFallback; a null listener means
                // nothing happens.
                wrapper.getErrorDialogClickListener(
                    buttonInfo = buttonInfo,
                    action = action,
                    dialogUrl = null,
                    btmSource = wrapper.getBtmSourceInProcess(),
                    forgetPasswordRef = wrapper.getForgetPwdBtmSource(),
                    onFallback = null,
                    buttonInfoSessionParams = buttonInfoSessionParams
                )?.onClick(null)
            }
        }
    }
}
