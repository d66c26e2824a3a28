/*
 * Each invocation forwards to the wrapper's result-code handling with a null payload and keeps no
 * state of its own.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

/**
 * 挽留弹窗的回调处理，回传结果码 104
 * @param wrapper UnifyPay的wrapper实现
 */
class RetainCodeHandler(val wrapper: CJUnifyPayHomePageWrapperV2) : () -> Unit {

    override fun invoke() {
        wrapper.handleResultCode(104, null)
    }

}
