/*
 * A deferred action that, when invoked, makes the wrapper dispatch its home page state with the
 * extra data captured at creation.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import org.json.JSONObject

class CJUnifyPayHomePageWrapperrefreshPreVerifyStrategy1(
    val wrapper: CJUnifyPayHomePageWrapper,
    val extraData: JSONObject?
) : Function0<Unit> {

    override fun invoke() {
        wrapper.dispatchHomepageState(extraData)
    }
}
