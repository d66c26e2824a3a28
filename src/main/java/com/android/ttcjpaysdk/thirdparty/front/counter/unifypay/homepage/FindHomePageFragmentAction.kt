/*
 * Returns the wrapper's home page fragment, or null, as a no-argument function.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class FindHomePageFragmentAction(private val wrapper: CJUnifyPayHomePageWrapperV2) :
    Function0<CJUnifyPayHomePageFragment?> {
    override fun invoke(): CJUnifyPayHomePageFragment? {
        return wrapper.findHomePageFragment()
    }
}
