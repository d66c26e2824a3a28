/*
 * A callback contract for a guide: show and dismiss events, visibility, title and button text.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.manager

class GuideManager {

    companion object

    interface CallBack {
        fun onShow()

        fun getTitle(): String

        fun onDismiss()

        fun isShowing(): Boolean

        fun getButtonText(): String
    }

}
