/*
 * The message and button are stacked and centred. The page picks a message by calling one of the
 * two setters, and each also sets the retry listener.
 */
package com.bytedance.caijing.sdk.biz.ccm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The ride-code pages' load-failure view: a message and a retry button. A network failure says
 * so; any other failure shows the default message.
 */
class CommonErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val messageView = TextView(context).apply { gravity = Gravity.CENTER }
    /**
     * The texts are fixed English strings, not resources.
     */
    val retryButton = Button(context).apply { text = "Retry" }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(messageView)
        addView(retryButton)
    }

    /** The server's answer could not be used: the network message and [listener] on retry. */
    fun setRetryClick(listener: OnClickListener?) {
        messageView.text = "Network error, try again"
        // A null listener clears retry; calling either setter again replaces both the message and
        // the listener.
        retryButton.setOnClickListener(listener)
    }

    /** The request itself failed: the default message and [listener] on retry. */
    fun setDefaultRetryClick(listener: OnClickListener?) {
        messageView.text = "Something went wrong, try again"
        retryButton.setOnClickListener(listener)
    }
}
