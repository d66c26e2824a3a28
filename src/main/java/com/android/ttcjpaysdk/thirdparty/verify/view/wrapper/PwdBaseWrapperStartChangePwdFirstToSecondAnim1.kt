package com.android.ttcjpaysdk.thirdparty.verify.view.wrapper

import android.view.animation.Animation
import com.android.ttcjpaysdk.base.ktextension.viewGone

class PwdBaseWrapperStartChangePwdFirstToSecondAnim1(
    private val wrapper: PwdBaseWrapper
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        // The first layout is hidden only once its animation ends, so it stays visible while the
        // transition runs.
        wrapper.changePwdFirstLayout?.clearAnimation()
        wrapper.changePwdFirstLayout?.viewGone()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
