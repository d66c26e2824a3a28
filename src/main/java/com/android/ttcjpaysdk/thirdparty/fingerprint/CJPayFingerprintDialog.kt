/*
 * Wraps the common dialog for fingerprint verify. It keeps the title, button texts and click
 * listeners in fields and re-applies all of them through update() after every setter. The dialog
 * is not cancelable, so it closes only through its buttons or the caller.
 */
package com.android.ttcjpaysdk.thirdparty.fingerprint

import android.content.Context
import android.view.View
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog

/**
 * The fingerprint verify dialog: a title ("verify your fingerprint", or a retry hint in another
 * colour), a left button (cancel) and a right one (pay with the password); in the one-button form only
 * the right one. The sensor is read by the fingerprint service while it shows.
 */
class CJPayFingerprintDialog(context: Context, themeResId: Int, private var isSingleBtn: Boolean) :
    CJPayCommonDialog(context, themeOrDefault(context, themeResId)) {
    private var title: String? = null
    private var leftText: String? = "取消"
    private var rightText: String? = null
    private var leftClick: View.OnClickListener? = null
    private var rightClick: View.OnClickListener? = null

    init {
        setCancelable(false)
        // Applies the starting state at construction, so a dialog shown without any setter still
        // has its buttons laid out.
        update()
    }

    fun setTitle(text: String?) {
        title = text
        update()
    }

    fun setTitle(text: String?, color: Int) {
        setTitle(text)
        // The colour is set after the text has been applied.
        titleView.setTextColor(color)
    }

    fun setBtnRightText(text: String?) {
        rightText = text
        update()
    }

    fun setBtnLeftClick(listener: View.OnClickListener?) {
        leftClick = listener
        update()
    }

    fun setBtnRightClick(listener: View.OnClickListener?) {
        rightClick = listener
        update()
    }

    fun setIsSingleBtn(single: Boolean) {
        isSingleBtn = single
        update()
    }

    private fun update() {
        // In the one-button form the right text goes to the last slot and only the right listener
        // is kept; leftText and leftClick are held but not shown.
        if (isSingleBtn) {
            setTexts(title, null, null, null, rightText)
            setListeners(null, null, rightClick)
        } else {
            setTexts(title, null, leftText, rightText, null)
            setListeners(leftClick, rightClick, null)
        }
    }

    private companion object {
        /** The theme the caller names when this build has it, else the default dialog theme. */
        fun themeOrDefault(context: Context, themeResId: Int): Int =
            if (runCatching { context.resources.getResourceTypeName(themeResId) }.getOrNull() == "style") themeResId else 0
    }
}
