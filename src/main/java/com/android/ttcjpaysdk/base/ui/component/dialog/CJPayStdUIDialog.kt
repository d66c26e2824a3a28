/*
 * Builds a dialog whose content is decided entirely by fields that the Builder fills before it is
 * shown. onCreate reads those fields once, shows each part only when its text or flag is set, and
 * wires clicks to the listener interfaces. Later field changes do not reach views that are already
 * bound. An optional delay keeps the operations disabled behind a countdown, and text styles are
 * applied last.
 */
package com.android.ttcjpaysdk.base.ui.component.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.android.ttcjpaysdk.base.R

/**
 * The standard dialog: optional icon, title, subtitle, scrolling content (up to 14 lines), link title,
 * input with clear button and error tip, agreement row, and either a row of operations (primary and
 * optional secondary) or a column of buttons (continue and optional give up). Build it with [Builder].
 * Operation and button taps dismiss the dialog, then call their listener.
 */
class CJPayStdUIDialog(context: Context) : Dialog(context) {

    /**
     * The dialog calls onPrimaryClick and onSecondaryClick, which by default forward to
     * onPrimaryOpClick and onSecondaryOpClick, so an implementer may override either pair; all of
     * them default to doing nothing.
     */
    interface DialogOpListener {
        fun onPrimaryClick() = onPrimaryOpClick()
        fun onSecondaryClick() = onSecondaryOpClick()
        fun onPrimaryOpClick() {}
        fun onSecondaryOpClick() {}
    }

    interface DialogLinkTitleListener {
        fun onLinkTitleClick()
    }

    /**
     * Called after every edit, including a clear, with the current text.
     */
    interface DialogInputListener {
        fun onInputChanged(content: CharSequence?)
    }

    /**
     * onCheckBoxChanged gets the checkbox's new selected state; onLinkTextClick covers only the
     * link tap.
     */
    interface DialogAgreementListener {
        fun onLinkTextClick()
        fun onCheckBoxChanged(isSelect: Boolean)
    }

    /**
     * onContinuePay and onGiveUp come from the button column, after dismiss.
     */
    interface DialogBtnListener {
        fun onContinuePay()
        fun onGiveUp()
    }

    /**
     * Filled by the Builder and read once in onCreate.
     */
    private var icon: Drawable? = null
    private var title: CharSequence? = null
    private var subtitle: CharSequence? = null
    private var content: CharSequence? = null
    private var linkTitle: CharSequence? = null
    private var linkTitleListener: DialogLinkTitleListener? = null
    private var primaryOp: String? = null
    private var secondaryOp: String? = null
    private var opListener: DialogOpListener? = null
    /**
     * True only after setInput; otherwise the input row stays hidden.
     */
    private var hasInput = false
    private var inputClearable = false
    private var inputText: String = ""
    private var inputError: String = ""
    private var inputListener: DialogInputListener? = null
    /**
     * A non-null agreementText is what makes the agreement row show.
     */
    private var agreementText: String? = null
    private var agreementLink: String? = null
    private var agreementListener: DialogAgreementListener? = null
    /**
     * Seconds of operation delay, read in onCreate; 0 or less means no delay.
     */
    private var opDelaySeconds = 0
    private var continueText: String? = null
    private var giveUpText: String? = null
    private var btnListener: DialogBtnListener? = null

    /** Text styles a caller may set before showing: bold title, centred content, bold operations. */
    var titleTextBold = false
    /**
     * Read in applyTextStyles at the end of onCreate, so these must be set before the dialog first
     * shows.
     */
    var contentCenterHorizontal = false
    var primaryOpTextBold = false
    var secondaryOpTextBold = false
    /** Apply the bold flags above (otherwise the layout's own text styles stay). */
    var boldEnableToAttrs = false

    /** Seconds left before the operations can be tapped; 0 when they can. */
    var opDelayLeft = 0
        /**
         * Written only by tickOpDelay as it counts down.
         */
        private set

    /**
     * Runs once, when the dialog is first created or shown; every view is bound here from the
     * fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because a window feature can't be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.cj_pay_std_ui_dialog_layout)
        // A transparent window background means only the layout's own shape is seen.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<ImageView>(R.id.cj_pay_std_dialog_icon).apply {
            setImageDrawable(icon)
            // The icon view hides when no drawable is set.
            show(this, icon != null)
        }
        showText(R.id.cj_pay_std_dialog_title, title)
        showText(R.id.cj_pay_std_dialog_subtitle, subtitle)
        // Lets content longer than the text view's height scroll inside it.
        showText(R.id.cj_pay_std_dialog_content, content)?.movementMethod = ScrollingMovementMethod()
        // showText returns null for empty text, so a hidden view gets no listener.
        showText(R.id.cj_pay_std_dialog_link_title, linkTitle)?.setOnClickListener {
            linkTitleListener?.onLinkTitleClick()
        }
        bindInput()
        bindAgreement()
        // The operation row shows only once setOperations has given a primary label.
        show(findViewById(R.id.cj_pay_std_dialog_op_layout), primaryOp != null)
        showText(R.id.cj_pay_std_dialog_primary_op, primaryOp)?.setOnClickListener {
            // Dismiss comes first, so the listener runs with the dialog already closing.
            dismiss()
            opListener?.onPrimaryClick()
        }
        showText(R.id.cj_pay_std_dialog_secondary_op, secondaryOp)?.setOnClickListener {
            dismiss()
            opListener?.onSecondaryClick()
        }
        // The button column depends only on continueText, not on whether the operation row shows.
        show(findViewById(R.id.cj_pay_std_dialog_btn_layout), continueText != null)
        showText(R.id.cj_pay_std_dialog_continue_btn, continueText)?.setOnClickListener {
            dismiss()
            btnListener?.onContinuePay()
        }
        showText(R.id.cj_pay_std_dialog_give_up_btn, giveUpText)?.setOnClickListener {
            dismiss()
            btnListener?.onGiveUp()
        }
        // The countdown starts only for a positive delay.
        if (opDelaySeconds > 0) tickOpDelay(opDelaySeconds)
        // Styles are applied last so they reach the views bound above.
        applyTextStyles()
    }

    private fun applyTextStyles() {
        if (contentCenterHorizontal) findViewById<TextView>(R.id.cj_pay_std_dialog_content).gravity = android.view.Gravity.CENTER_HORIZONTAL
        if (titleTextBold) findViewById<TextView>(R.id.cj_pay_std_dialog_title).setTypeface(null, android.graphics.Typeface.BOLD)
        // The operation bold flags apply only with boldEnableToAttrs; the title and content flags
        // apply regardless.
        if (!boldEnableToAttrs) return
        // NORMAL is set when a flag is false, replacing any bold the layout had.
        findViewById<TextView>(R.id.cj_pay_std_dialog_primary_op).setTypeface(null, if (primaryOpTextBold) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
        findViewById<TextView>(R.id.cj_pay_std_dialog_secondary_op).setTypeface(null, if (secondaryOpTextBold) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
    }

    private fun show(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shows the text view with the text, or hides it and returns null when there is no text. */
    private fun showText(id: Int, text: CharSequence?): TextView? {
        val view = findViewById<TextView>(id)
        view.text = text
        // An empty string counts as no text, the same as null.
        show(view, !text.isNullOrEmpty())
        return if (text.isNullOrEmpty()) null else view
    }

    private fun bindInput() {
        // The row's visibility follows hasInput; with no input, no listener is added.
        show(findViewById(R.id.cj_pay_std_dialog_input_layout), hasInput)
        if (!hasInput) return
        val edit = findViewById<EditText>(R.id.cj_pay_std_dialog_input)
        val clear = findViewById<View>(R.id.cj_pay_std_dialog_input_clear)
        edit.setText(inputText)
        // An empty errorTip hides the error view.
        showText(R.id.cj_pay_std_dialog_input_error, inputError)
        // Sets the clear button's first state; the watcher below keeps it in step with later
        // edits.
        show(clear, inputClearable && inputText.isNotEmpty())
        // Clearing goes through the watcher, which hides the button and tells the listener about
        // the empty text.
        clear.setOnClickListener { edit.text?.clear() }
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                show(clear, inputClearable && !s.isNullOrEmpty())
                inputListener?.onInputChanged(s)
            }
        })
    }

    private fun bindAgreement() {
        // The row shows only when setAgreement gave a text.
        show(findViewById(R.id.cj_pay_std_dialog_agreement_layout), agreementText != null)
        if (agreementText == null) return
        val checkbox = findViewById<ImageView>(R.id.cj_pay_std_dialog_agreement_checkbox)
        // Tapping the lead-in text goes through performClick, so it toggles the checkbox and
        // notifies the listener the same way.
        showText(R.id.cj_pay_std_dialog_agreement_text, agreementText)?.setOnClickListener { checkbox.performClick() }
        checkbox.setOnClickListener {
            // The state flips first, then the new state is reported.
            checkbox.isSelected = !checkbox.isSelected
            agreementListener?.onCheckBoxChanged(checkbox.isSelected)
        }
        // Only the link text opens the agreement, through the listener.
        showText(R.id.cj_pay_std_dialog_agreement_link, agreementLink)?.setOnClickListener {
            agreementListener?.onLinkTextClick()
        }
    }

    /** Keeps the operations disabled, their primary label counting down, until the delay has passed. */
    private fun tickOpDelay(left: Int) {
        // Records the seconds left, which is 0 once the delay has passed.
        opDelayLeft = left
        val primary = findViewById<TextView>(R.id.cj_pay_std_dialog_primary_op)
        val secondary = findViewById<TextView>(R.id.cj_pay_std_dialog_secondary_op)
        // Both operations stay disabled until left reaches 0.
        primary.isEnabled = left == 0
        secondary.isEnabled = left == 0
        // For example, primaryOp OK with a 3 s delay shows OK (3s), OK (2s) and OK (1s), then an
        // enabled OK about 3 s after showing.
        primary.text = if (left == 0) primaryOp else "$primaryOp (${left}s)"
        // Each tick posts the next one a second later on the primary view and stops after the 0
        // tick.
        if (left > 0) primary.postDelayed({ tickOpDelay(left - 1) }, 1000L)
    }

    /**
     * Creates the dialog at once and writes each setting straight into it; build returns that same
     * instance, so building twice yields one dialog.
     */
    class Builder(context: Context) {
        val dialog = CJPayStdUIDialog(context)

        fun setTitle(title: CharSequence?) = apply { dialog.title = title }

        fun setSubtitle(subtitle: CharSequence?) = apply { dialog.subtitle = subtitle }

        fun setContent(content: CharSequence?) = apply { dialog.content = content }

        fun setIcon(icon: Drawable?) = apply { dialog.icon = icon }

        fun setLinkTitle(text: CharSequence?, listener: DialogLinkTitleListener?) = apply {
            dialog.linkTitle = text
            dialog.linkTitleListener = listener
        }

        /** Primary operation, and a secondary one beside it when its label is not null. */
        fun setOperations(primary: String, secondary: String?, listener: DialogOpListener?) = apply {
            dialog.primaryOp = primary
            dialog.secondaryOp = secondary
            dialog.opListener = listener
        }

        /**
         * Same as setOperations.
         */
        fun setOp(primary: String, secondary: String?, listener: DialogOpListener?) =
            setOperations(primary, secondary, listener)

        /** An input holding [text]; [clearable] adds a clear button; a non-empty [errorTip] shows under it. */
        fun setInput(clearable: Boolean, text: String, errorTip: String, listener: DialogInputListener?) = apply {
            // Marks the input row to show, whatever the text.
            dialog.hasInput = true
            dialog.inputClearable = clearable
            dialog.inputText = text
            dialog.inputError = errorTip
            dialog.inputListener = listener
        }

        /** Agreement row: checkbox, lead-in [text] and the agreement [linkText]. */
        fun setAgreement(text: String, linkText: String, listener: DialogAgreementListener?) = apply {
            dialog.agreementText = text
            dialog.agreementLink = linkText
            dialog.agreementListener = listener
        }

        /** The operations can be tapped only [seconds] after the dialog shows. */
        fun setOpDelay(seconds: Int) = apply { dialog.opDelaySeconds = seconds }

        /** Column of a continue button and, when its label is not null, a give-up button. */
        fun setButtons(continueText: String, giveUpText: String?, listener: DialogBtnListener?) = apply {
            dialog.continueText = continueText
            dialog.giveUpText = giveUpText
            dialog.btnListener = listener
        }

        /**
         * Applied directly to the dialog, unlike the other settings, which wait for onCreate.
         */
        fun setCancelable(cancelable: Boolean) = apply { dialog.setCancelable(cancelable) }

        fun build(): CJPayStdUIDialog = dialog
    }
}
