/*
 * Forwards the verify type and optional data to the wrapper's startPreVerify, always tagging the
 * start with the fixed source "left_top_exit" so the wrapper can tell it apart.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType

import org.json.JSONObject

/**
 * 左上角退出时的预验回调处理
 * @param wrapper UnifyPay的wrapper实现
 */
class RetainPreVerifyExitHandler(private val wrapper: CJUnifyPayHomePageWrapperV2) : (UnifyPreVerifyType, JSONObject?) -> Unit {

    override fun invoke(unifyPreVerifyType: UnifyPreVerifyType, data: JSONObject?) {
        wrapper.startPreVerify(unifyPreVerifyType,
                "left_top_exit", data)
    }
}
