package com.android.ttcjpaysdk.thirdparty.verify.view.wrapper

import android.view.animation.Animation

class PwdBaseWrapperStartChangePwdFirstToSecondAnim2(
    private val wrapper: PwdBaseWrapper
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        // Only the animation is cleared; the second layout is the destination here, so it stays
        // visible.
        wrapper.changePwdSecondLayout?.clearAnimation()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
