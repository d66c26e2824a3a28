package com.android.ttcjpaysdk.thirdparty.verify.view.wrapper

import android.view.animation.Animation
import com.android.ttcjpaysdk.base.ktextension.viewGone

class PwdBaseWrapperStartVerifyPwdToChangePwdFirstAnim1(
    private val wrapper: PwdBaseWrapper
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        // Hide the verify-password views once the first change-password step is shown
        wrapper.pwdEditText?.viewGone()
        wrapper.pwdTipView?.viewGone()
        wrapper.pwdInputLayout?.viewGone()
        // The incoming first change-password layout is only detached from its animation, never
        // hidden; any null view is skipped.
        wrapper.changePwdFirstLayout?.clearAnimation()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
