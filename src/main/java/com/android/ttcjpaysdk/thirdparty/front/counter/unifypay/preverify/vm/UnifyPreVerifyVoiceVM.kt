/*
 * Gives the voice-print type a step object whose only behaviour of its own is reading strings from
 * the start data that the base init stored.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm

import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.UnifyPreVerifyVMContext
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.base.UnifyPreVerifyBaseVM

/**
 * The voice-print step as the home page reads it (its tips text). This build has no voice-print
 * verify, so the manager registers no factory for it and the home page finds none.
 */
class UnifyPreVerifyVoiceVM(verifyVMContext: UnifyPreVerifyVMContext) : UnifyPreVerifyBaseVM(verifyVMContext) {
    /**
     * No page name is mapped for this type, so PreVerifyEventUtils names its events with the
     * type's value.
     */
    override fun getPreVerifyType(): UnifyPreVerifyType = UnifyPreVerifyType.VERIFY_TYPE_VOICE_PRINT

    /** The value of [key] in the step's start data, [default] when absent. */
    fun getExtraString(key: String, default: String): String? = getParamsJson().optString(key, default)
}
