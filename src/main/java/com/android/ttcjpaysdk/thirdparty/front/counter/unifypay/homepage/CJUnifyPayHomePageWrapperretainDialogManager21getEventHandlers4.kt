/*
 * A handler that, when invoked, calls the wrapper's static updateMethodTuple with no tuple and the
 * fixed arguments 3 and 3.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class CJUnifyPayHomePageWrapperretainDialogManager21getEventHandlers4(
    val wrapper: CJUnifyPayHomePageWrapper
) : Function0<Unit> {

    override fun invoke() {
        CJUnifyPayHomePageWrapper.updateMethodTuple(wrapper, null, 3, 3)
    }
}
