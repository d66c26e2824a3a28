/*
 * A handler that, when invoked, sends event code 104 to the wrapper with no payload.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class CJUnifyPayHomePageWrapperretainDialogManager21getEventHandlers3(
    val wrapper: CJUnifyPayHomePageWrapper
) : Function0<Unit> {

    override fun invoke() {
        wrapper.dispatchEvent(104, null)
    }
}
