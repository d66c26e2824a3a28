/*
 * Declares the three callbacks through which the pre-verify reaches the home page: a finished
 * step's result, a page request while a step shows, and a change of the verify type together with
 * its new strategy.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.api

import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyAction
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyResultAction
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import org.json.JSONObject

/** What the pre-verify tells the home page. */
interface IUnifyPreVerifyListener {
    /** A verify step ended with [action]; [data] holds what the step collected (e.g. the encrypted password). */
    fun onPreVerifyResult(action: PreVerifyResultAction, data: JSONObject)

    /**
     * data carries the keys documented on each PreVerifyAction value, such as "show" for
     * SET_LOADING_STATUS.
     */
    fun onPreVerifyAction(action: PreVerifyAction, data: JSONObject)

    /** The user switched the verify to [step], which [strategy] now describes. */
    fun onPreVerifyTypeChanged(step: UnifyPreVerifyType, strategy: PreVerifyTypeStrategy, data: JSONObject?)
}
