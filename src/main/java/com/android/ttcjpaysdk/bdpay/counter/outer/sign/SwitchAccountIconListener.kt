/*
 * Image-load listener for the account icon; it works like SwitchAccountAvatarListener but puts the
 * fixed fallback drawable on the wrapper's accountIconView.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.graphics.drawable.Animatable

import com.bytedance.caijing.sdk.infra.base.api.fresco.ImageLoadListener

internal class SwitchAccountIconListener(
    private val wrapper: CJPaySignOnlyWrapper
) : ImageLoadListener {

    override fun onFailure(id: String?, throwable: Throwable?) {
        // Falls back to the placeholder image resource
        this.wrapper.accountIconView.setImageResource(1174733056)
    }

    override fun onFinalImageSet(id: String?, animatable: Animatable?) {

    }
}
