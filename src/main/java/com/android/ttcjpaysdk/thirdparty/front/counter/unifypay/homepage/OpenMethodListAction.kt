/*
 * Function object that switches the home page to the expanded state, applies it, then refreshes
 * the method tuple.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class OpenMethodListAction(private val wrapper: CJUnifyPayHomePageWrapperV2) : () -> Unit {
  override fun invoke() {
    wrapper.decideCurrentHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
    wrapper.handleHomepageState(null)
    wrapper.refreshMethodTuple()
  }
}
