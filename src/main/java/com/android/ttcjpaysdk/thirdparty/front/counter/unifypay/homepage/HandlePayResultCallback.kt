/*
 * Bridges the adapter proxy's pay-result callback to the home page wrapper by finishing payment
 * with code 104 and no parameters.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy

internal class HandlePayResultCallback(
    private val wrapper: CJUnifyPayHomePageWrapperV2
) : CJUnifyPayAdapterProxy.ICJUnifyPayHandlePayResultCallback {

    override fun onHandlePayResult() {
        wrapper.onFinishPayment(
            104,
            null
        )
    }
}
