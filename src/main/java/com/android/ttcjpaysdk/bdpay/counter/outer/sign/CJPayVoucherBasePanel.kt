/*
 * Builds the sign flow's voucher dialogs in code. The base panel stacks a close button, a title,
 * the voucher lines, and an agreement row that sits above or below the confirm button. It forwards
 * check-box changes to a callback that subclasses set. The promotion panel fills its title and
 * lines from promotion_voucher_info and wires close, confirm and agreement taps through property
 * setters. The retain panel fills them from the retain info, adds a bottom cancel button and runs
 * onAgree on each tick.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignInfoQueryResponse

/**
 * The sign pages' voucher panels: a title, the voucher lines, the agreement line with its check box
 * (above or below the buttons), a confirm button and a close button.
 */
open class CJPayVoucherBasePanel(
    context: Context,
    val signInfoBean: CJPaySignInfoQueryResponse,
    val agreementViewPosition: AbsCJSignWrapper.AgreementViewPosition = DEFAULT_AGREEMENT_POSITION,
) : Dialog(context) {
    protected val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val titleView = TextView(context)
    val linesView = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val agreementCheckBox = CheckBox(context)
    val agreementView = TextView(context)
    val confirmButton = Button(context)
    val closeButton = Button(context).apply { text = "×" }

    /**
     * Read when the box changes, not when the listener is attached, so a subclass may set it at
     * any time; while null, changes reach no one.
     */
    protected var checkBoxCallback: ((Boolean) -> Unit)? = null

    init {
        // Rows stack top to bottom in the order added: close, title, lines, then the agreement row
        // and confirm button in the order the position picks.
        root.addView(closeButton)
        root.addView(titleView)
        root.addView(linesView)
        val agreementRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(agreementCheckBox)
            addView(agreementView)
        }
        // Only ABOVE puts the agreement row first; BELOW, the default, puts the confirm button
        // first.
        if (agreementViewPosition == AbsCJSignWrapper.AgreementViewPosition.ABOVE) {
            root.addView(agreementRow)
            root.addView(confirmButton)
        } else {
            root.addView(confirmButton)
            root.addView(agreementRow)
        }
        agreementCheckBox.setOnCheckedChangeListener { _, checked -> checkBoxCallback?.invoke(checked) }
        setContentView(root)
    }

    /**
     * Null or empty text adds no row, so missing fields leave no blank lines.
     */
    protected fun addLine(text: String?) {
        if (text.isNullOrEmpty()) return
        linesView.addView(TextView(context).apply { this.text = text })
    }

    /**
     * Changing the state here fires the check listener just as a tap does, so in the retain panel
     * a call that ticks the box also runs onAgree.
     */
    fun setInitCheckBoxValue(checked: Boolean) {
        agreementCheckBox.isChecked = checked
    }

    /** The agreement text is the agreement names; a tap hands the name to [listener]. */
    protected fun bindAgreement(listener: ((String) -> Unit)?) {
        // Keys are joined with "、", so names A and B give "A、B"; with no names the guide
        // description is used instead.
        val names = signInfoBean.protocol_group_names.keys.joinToString("、")
        agreementView.text = names.ifEmpty { signInfoBean.protocol_guide_desc }
        // Empty text hides the check box along with the line, so a panel without agreements shows
        // no lone box.
        agreementView.visibility = if (agreementView.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        agreementCheckBox.visibility = agreementView.visibility
        // The listener gets the whole shown text, e.g. "A、B", not a single name.
        agreementView.setOnClickListener { listener?.invoke(agreementView.text.toString()) }
    }

    /**
     * Each call replaces the previous click listener; a null listener leaves the button doing
     * nothing.
     */
    protected fun bindClose(listener: (() -> Unit)?) {
        closeButton.setOnClickListener { listener?.invoke() }
    }

    protected fun bindConfirm(listener: (() -> Unit)?) {
        confirmButton.setOnClickListener { listener?.invoke() }
    }

    companion object {
        /**
         * Lets Java callers read the default as a static field.
         */
        @JvmField
        val DEFAULT_AGREEMENT_POSITION = AbsCJSignWrapper.AgreementViewPosition.BELOW
    }
}

/** The sign page's voucher details: the promotion text and its activities; confirm closes it. */
class CJPayVoucherPanel(
    context: Activity,
    lastSignResponse: CJPaySignInfoQueryResponse,
) : CJPayVoucherBasePanel(context, lastSignResponse) {
    /**
     * Binding happens in the setter, so a listener takes effect when assigned; until then the
     * close button does nothing.
     */
    var closeListener: (() -> Unit)? = null
        set(value) {
            field = value
            bindClose(value)
        }
    var confirmListener: (() -> Unit)? = null
        set(value) {
            field = value
            bindConfirm(value)
        }
    /**
     * Assigning also recomputes the agreement text and its visibility from the sign info.
     */
    var agreementListener: ((String) -> Unit)? = null
        set(value) {
            field = value
            bindAgreement(value)
        }

    init {
        val info = lastSignResponse.promotion_voucher_info
        // A null prefix or desc counts as empty, so a missing voucher info leaves an empty title.
        titleView.text = (info?.promotion_prefix ?: "") + (info?.promotion_desc ?: "")
        // Each activity's toString becomes one line; addLine skips lines whose text is empty.
        info?.promotion_activitys?.forEach { addLine(it.toString()) }
        confirmButton.text = lastSignResponse.confirm_sign_button
    }
}

/**
 * The voucher retain shown when the user leaves the sign page: the retain lines, a button to go on
 * signing (top), one to leave (bottom), and the close button. [onAgree] runs when the agreement
 * box gets ticked.
 */
class CJPayVoucherRetainPanel(
    activity: Activity,
    signInfoBean: CJPaySignInfoQueryResponse,
    agreementViewPosition: AbsCJSignWrapper.AgreementViewPosition = DEFAULT_AGREEMENT_POSITION,
    val isFromLynxPromotion: Boolean = false,
    val showCancel: Boolean = true,
    val onAgree: () -> Unit,
) : CJPayVoucherBasePanel(activity, signInfoBean, agreementViewPosition) {
    /**
     * Added to the root last in init, so it sits under the confirm button and the agreement row
     * whatever their order.
     */
    val cancelButton = Button(activity)

    init {
        // With no voucher retain info there are no lines and both button texts are empty.
        val retain = signInfoBean.retain_info_v2?.unput_pwd_retain_info?.voucher_retain_info
        titleView.text = signInfoBean.retain_info_v2?.unput_pwd_retain_info?.default_retain_info?.title ?: ""
        retain?.retain_msg_list?.forEach { addLine(it.left_msg + " " + it.right_msg) }
        confirmButton.text = retain?.top_retain_button_text ?: ""
        cancelButton.text = retain?.bottom_retain_button_text ?: ""
        // Hidden rather than left out, so setCancelListener still works when showCancel is false.
        cancelButton.visibility = if (showCancel) View.VISIBLE else View.GONE
        root.addView(cancelButton)
        // Replaces the base listener: a tick runs onAgree before the check-box callback, while an
        // untick only reaches the callback.
        agreementCheckBox.setOnCheckedChangeListener { _, checked ->
            if (checked) onAgree()
            checkBoxCallback?.invoke(checked)
        }
    }

    fun setCancelListener(listener: (() -> Unit)?) {
        cancelButton.setOnClickListener { listener?.invoke() }
    }

    fun setCloseListener(listener: (() -> Unit)?) = bindClose(listener)

    fun setConfirmListener(listener: (() -> Unit)?) = bindConfirm(listener)

    fun setAgreementListener(listener: ((String) -> Unit)?) = bindAgreement(listener)

    /**
     * Sets the callback that the check listener reads, so it applies from the next change on.
     */
    fun setCheckBoxListener(listener: ((Boolean) -> Unit)?) {
        checkBoxCallback = listener
    }
}
