package com.android.ttcjpaysdk.thirdparty.verify.view.wrapper

import android.view.animation.Animation
import com.android.ttcjpaysdk.base.ktextension.viewGone

class PwdBaseWrapperStartChangePwdSecondToFirstAnim2(
    private val wrapper: PwdBaseWrapper
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        wrapper.changePwdSecondLayout?.clearAnimation()
        // Hidden only after its animation ends, so the outgoing second layout stays visible until
        // then.
        wrapper.changePwdSecondLayout?.viewGone()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
