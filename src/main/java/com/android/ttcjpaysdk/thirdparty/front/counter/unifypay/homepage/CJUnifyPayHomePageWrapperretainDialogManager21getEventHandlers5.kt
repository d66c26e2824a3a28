/*
 * A handler that starts the wrapper's pre-verify of the given type. It tags the request with the
 * source label left_top_exit and passes the extra data through unchanged.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import org.json.JSONObject

class CJUnifyPayHomePageWrapperretainDialogManager21getEventHandlers5(
    val wrapper: CJUnifyPayHomePageWrapper
) : Function2<UnifyPreVerifyType, JSONObject?, Unit> {

    override fun invoke(type: UnifyPreVerifyType, extraData: JSONObject?) {
        wrapper.startPreVerify(type, "left_top_exit", extraData)
    }
}
