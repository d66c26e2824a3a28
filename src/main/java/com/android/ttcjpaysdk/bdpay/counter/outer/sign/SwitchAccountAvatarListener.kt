/*
 * Image-load listener for the switch-account avatar; on a failed load it puts a fixed drawable
 * resource on the wrapper's switchAccountIconView, and a successful load needs no extra work.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.graphics.drawable.Animatable

import com.bytedance.caijing.sdk.infra.base.api.fresco.ImageLoadListener

internal class SwitchAccountAvatarListener(
    private val wrapper: CJPaySignOnlyWrapper
) : ImageLoadListener {

    override fun onFailure(id: String?, throwable: Throwable?) {
        // Falls back to the placeholder image resource
        this.wrapper.switchAccountIconView.setImageResource(1174733056)
    }

    override fun onFinalImageSet(id: String?, animatable: Animatable?) {

    }
}
