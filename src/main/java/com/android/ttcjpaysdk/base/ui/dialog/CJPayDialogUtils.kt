/*
 * Collects an alert's texts, listeners, colour and width in the mutable CJPayDialogBuilder, set
 * field by field or taken from the server's button info. initDialog then turns the builder into a
 * CJPayCommonDialog. It applies texts and listeners first, then wires the cancel, show and dismiss
 * listeners. getDyStandardBuilder hands out the other, step-by-step builder, which builds a
 * fade-animated dialog instead.
 */
package com.android.ttcjpaysdk.base.ui.dialog

import android.app.Activity
import android.view.View
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo

/** Builds the SDK's alerts ([CJPayCommonDialog]) from a [CJPayDialogBuilder]. */
object CJPayDialogUtils {
    /** The texts, colours and listeners of one alert; a single-button text wins over left/right. */
    class CJPayDialogBuilder(val activity: Activity?) {
        /**
         * initDialog reads these public fields directly. The set methods only assign a field and
         * return the builder for chaining.
         */
        var title: String? = null
        var subTitle: String? = null
        var leftBtnStr: String? = null
        var rightBtnStr: String? = null
        var singleBtnStr: String? = null
        var singleBtnBold = false
        var buttonColor: Int? = null
        var leftBtnListener: View.OnClickListener? = null
        var rightBtnListener: View.OnClickListener? = null
        var singleBtnListener: View.OnClickListener? = null
        /** Runs when the dialog is closed without a button (the back key). */
        var closeBtnListener: View.OnClickListener? = null
        /** The dialog's width in dp; 0 keeps the theme's. */
        var width = 0
        var dialogListener: CJPayDialogListener? = null
        var gradientBackground = false

        /** Told when the dialog shows and when it goes. */
        interface CJPayDialogListener {
            /**
             * onDialogDismiss runs on any dismissal, whatever caused it.
             */
            fun onDialogShow(dialog: CJPayCommonDialog)
            fun onDialogDismiss(dialog: CJPayCommonDialog)
        }

        fun setTitle(title: String?) = apply { this.title = title }
        fun setSubTitle(subTitle: String?) = apply { this.subTitle = subTitle }
        fun setLeftBtnStr(text: String?) = apply { leftBtnStr = text }
        fun setRightBtnStr(text: String?) = apply { rightBtnStr = text }
        fun setSingleBtnStr(text: String?) = apply { singleBtnStr = text }
        fun setSingleBtnBold(bold: Boolean) = apply { singleBtnBold = bold }
        fun setAllButtonColor(color: Int) = apply { buttonColor = color }
        fun setLeftBtnListener(listener: View.OnClickListener?) = apply { leftBtnListener = listener }
        fun setRightBtnListener(listener: View.OnClickListener?) = apply { rightBtnListener = listener }
        fun setSingleBtnListener(listener: View.OnClickListener?) = apply { singleBtnListener = listener }
        fun setCloseBtnListener(listener: View.OnClickListener?) = apply { closeBtnListener = listener }
        fun setWidth(width: Int) = apply { this.width = width }
        fun setDialogListener(listener: CJPayDialogListener?) = apply { dialogListener = listener }
        fun setGradientBackground(gradient: Boolean) = apply { gradientBackground = gradient }

        /**
         * The server's button info: its title and text; "2" has one button (button_desc), other
         * types a left and a right button.
         */
        fun setButtonInfo(info: CJPayButtonInfo?) = apply {
            // A null info leaves every field as it was.
            if (info == null) return@apply
            title = info.main_title
            subTitle = info.page_desc
            // Example: button_type "2" with button_desc "OK" fills only singleBtnStr. Type "1" or
            // null fills the left and right texts. Texts of the other form set earlier are kept,
            // so a singleBtnStr left over from before still wins in setTexts.
            if (info.button_type == "2") {
                singleBtnStr = info.button_desc
            } else {
                leftBtnStr = info.left_button_desc
                rightBtnStr = info.right_button_desc
            }
        }
    }

    /**
     * Returns an empty builder. Nothing shows until initDialog builds the dialog and the caller
     * shows it.
     */
    @JvmStatic
    fun getDefaultBuilder(activity: Activity?): CJPayDialogBuilder = CJPayDialogBuilder(activity)

    /** The standard alert's step-by-step builder (title, content, one or two buttons). */
    @JvmStatic
    fun getDyStandardBuilder(activity: Activity): CJPayCommonDialog.DialogBuilder = CJPayCommonDialog.DialogBuilder(activity)

    /** The alert of [builder]; null without an activity to show it on. */
    @JvmStatic
    fun initDialog(builder: CJPayDialogBuilder): CJPayCommonDialog? {
        // Without an activity there is no context for the dialog, so nothing is built and callers
        // must handle null.
        val activity = builder.activity ?: return null
        return CJPayCommonDialog(activity).apply {
            setTexts(builder.title, builder.subTitle, builder.leftBtnStr, builder.rightBtnStr, builder.singleBtnStr)
            setListeners(builder.leftBtnListener, builder.rightBtnListener, builder.singleBtnListener)
            // One colour goes to all three buttons, hidden ones included.
            builder.buttonColor?.let { color -> listOf(leftButton, rightButton, singleButton).forEach { it.setTextColor(color) } }
            if (builder.singleBtnBold) singleButton.paint.isFakeBoldText = true
            // This fires on back or another cancel path, not on button taps, which call their own
            // listeners. The close listener receives a null view.
            builder.closeBtnListener?.let { close -> setOnCancelListener { close.onClick(null) } }
            builder.dialogListener?.let { listener ->
                setOnShowListener { listener.onDialogShow(this) }
                setOnDismissListener { listener.onDialogDismiss(this) }
            }
            // A dialog holds a single show listener, so this one replaces the one set just above
            // and must forward onDialogShow itself. Example: width 280 on a density-3 screen sets
            // the window to 840 px wide with wrapping height.
            if (builder.width > 0) {
                setOnShowListener { dialog ->
                    window?.setLayout((builder.width * context.resources.displayMetrics.density).toInt(), android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                    builder.dialogListener?.onDialogShow(dialog as CJPayCommonDialog)
                }
            }
        }
    }
}

/** The builder under the name the home page imports. */
typealias CJPayDialogBuilder = CJPayDialogUtils.CJPayDialogBuilder
