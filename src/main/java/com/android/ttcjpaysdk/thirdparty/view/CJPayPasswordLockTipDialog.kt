/*
 * Keeps the title, the two button labels and the listener of a lock-tip dialog, and pushes them
 * into the common dialog's texts and click listeners each time a text setter runs. The click
 * handlers read the listener field at click time, so setOnActionListener may be called before or
 * after the text setters.
 */
package com.android.ttcjpaysdk.thirdparty.view

import android.app.Activity
import android.view.View
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog

/**
 * The dialog shown when the payment password is locked after too many wrong tries: the lock text and
 * two buttons, the primary one (e.g. retrieve the password, or verify by face in the face style) and
 * the left one (e.g. cancel or retry). Each button closes the dialog and then runs its action.
 */
class CJPayPasswordLockTipDialog(activity: Activity) : CJPayCommonDialog(activity) {
    interface OnActionListener {
        fun onPrimaryButtonClick()
        fun onLeftButtonClick()
    }

    private var title: String? = null
    private var primaryText: String? = null
    private var leftText: String? = null
    private var listener: OnActionListener? = null

    /** The face icon of the face style (recommend face pay); "" when the dialog is plain. */
    var faceIconUrl: String = ""
        /**
         * Written only through setFaceVerifyStyle, which maps null to the empty string and, unlike
         * the text setters, does not refresh the dialog.
         */
        private set

    fun setTitle(text: String?) {
        title = text
        update()
    }

    fun setButtonStr(primary: String?, left: String?) {
        primaryText = primary
        leftText = left
        update()
    }

    fun setFaceVerifyStyle(iconUrl: String?) {
        faceIconUrl = iconUrl.orEmpty()
    }

    fun setOnActionListener(listener: OnActionListener?) {
        this.listener = listener
    }

    /**
     * Puts the left label into the common dialog's third text slot and the primary label into its
     * fourth; the second and fifth slots and the third listener stay null. Each handler dismisses
     * first, so the dialog closes even when no listener is set.
     */
    private fun update() {
        setTexts(title, null, leftText, primaryText, null)
        setListeners(View.OnClickListener {
            dismiss()
            listener?.onLeftButtonClick()
        }, View.OnClickListener {
            dismiss()
            listener?.onPrimaryButtonClick()
        }, null)
    }
}
