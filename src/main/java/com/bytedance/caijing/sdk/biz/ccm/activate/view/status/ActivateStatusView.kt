/*
 * Lays out the status sheet as a vertical stack built in init, and keeps trafficName public so
 * callers can fill row texts with it. Each StatusItem is a TextView that also records a status
 * string. The text and the status are set together through one private show method. The String
 * setText overload is the one path that swaps the text while keeping the current status.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate.view.status

import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The opening status sheet: a title, a spinner while the request runs, and two rows, the card
 * being opened ([activateItem]) and "ride now, pay later" ([afterPayItem]).
 */
class ActivateStatusView(context: Context, val trafficName: String) : LinearLayout(context) {
    val titleView = TextView(context)
    val loadingView = ProgressBar(context)
    val activateItem = StatusItem(context)
    val afterPayItem = StatusItem(context)

    init {
        orientation = VERTICAL
        addView(titleView)
        addView(loadingView)
        addView(activateItem)
        addView(afterPayItem)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setLoading(loading: Boolean) {
        // GONE rather than INVISIBLE, so the rows below move up when loading ends.
        loadingView.visibility = if (loading) VISIBLE else GONE
    }

    /** One row: its text and its status ("", "loading", "success", "fail"). */
    class StatusItem(context: Context) : TextView(context) {
        var status: String = ""
            /**
             * Only the setters below change the status.
             */
            private set

        private fun show(status: String, text: String) {
            this.status = status
            // This assignment goes through TextView's setText(CharSequence), not the String
            // overload below, so it does not loop back into show.
            this.text = text
        }

        fun setLoadingText(text: String) = show("loading", text)

        fun setSuccessText(text: String) = show("success", text)

        fun setFailText(text: String) = show("fail", text)

        /** Changes the text and keeps the status. */
        fun setText(text: String) = show(status, text)

        /**
         * Clears both the text and the status back to the empty initial state.
         */
        fun reset() = show("", "")
    }
}
