/*
 * Holds only the wrapper; invoking it delegates straight to ensurePreVerify with no arguments.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

/**
 * 挽留弹窗的回调处理，使用默认参数重新预验
 * @param wrapper UnifyPay的wrapper实现
 */
class RetainRefreshHandler(val wrapper: CJUnifyPayHomePageWrapperV2) : () -> Unit {

    override fun invoke() {
        wrapper.ensurePreVerify()
    }
}
