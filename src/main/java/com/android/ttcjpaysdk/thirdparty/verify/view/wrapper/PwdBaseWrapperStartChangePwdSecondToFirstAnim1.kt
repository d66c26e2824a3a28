package com.android.ttcjpaysdk.thirdparty.verify.view.wrapper

import android.view.animation.Animation

class PwdBaseWrapperStartChangePwdSecondToFirstAnim1(
    private val wrapper: PwdBaseWrapper
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        // The first layout is the destination here, so it is cleared but left visible.
        wrapper.changePwdFirstLayout?.clearAnimation()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
