/*
 * Lets a pre-verify step take the home page's touch events, each passed together with the content
 * layout.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.api

import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

/** A pre-verify step that handles the touches on the home page's content. */
interface IUnifyPreVerifyTouchEvent {
    fun dispatchTouchEvent(ev: MotionEvent, contentView: ConstraintLayout)
}
