/*
 * A non-cancelable dialog that reads its texts from the action's config, falling back to string
 * resources when the title or subtitle is blank. Every user choice goes back through
 * FaceGuideDialogAction. Confirm passes the button text, cancel dismisses and then reports, and
 * the agreement link passes the config's agreement_url. showBtnLoading swaps the confirm text for
 * the progress bar and later restores the text kept in confirmText.
 */
package com.android.ttcjpaysdk.facelive.view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.facelive.data.CJPayFacePanelPageConfigParams
import com.ss.android.ugc.aweme.lite.cj_plugin.R

/**
 * The face guide as a dialog: title, subtitle, confirm and cancel; as the protocol dialog it also
 * shows the agreement, whose link opens the agreement page.
 */
class CJPayFaceGuideDialog(activity: Activity, private val action: FaceGuideDialogAction) : Dialog(activity) {

    /**
     * Implemented by whoever opens the dialog. isProtocol defaults to false, which hides the
     * agreement and labels the button as confirm.
     */
    interface FaceGuideDialogAction {
        val config: CJPayFacePanelPageConfigParams?
        val isProtocol: Boolean get() = false
        fun onCancel()
        fun onButtonClick(buttonName: String)
        fun onAction(action: String?, data: String?)
    }

    private var confirmButton: TextView? = null
    private var loading: ProgressBar? = null
    /**
     * Kept so the label can be put back after loading blanks it.
     */
    private var confirmText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.cj_pay_face_guide_dialog)
        // The back key and outside taps do not close it; here only the cancel button dismisses it.
        setCancelable(false)
        val config = action.config
        findViewById<TextView>(R.id.cj_pay_face_guide_dialog_title).text =
            config?.main_title_desc.takeUnless { it.isNullOrBlank() } ?: context.getString(R.string.cj_pay_face_guide_dialog_title)
        findViewById<TextView>(R.id.cj_pay_face_guide_dialog_subtitle).text =
            config?.subhead_desc.takeUnless { it.isNullOrBlank() } ?: context.getString(R.string.cj_pay_face_guide_dialog_subtitle)
        val agreement = findViewById<TextView>(R.id.cj_pay_face_guide_dialog_agreement)
        // The agreement row shows only when both conditions hold. For example, a protocol dialog
        // with a blank agreement_desc hides the row.
        if (action.isProtocol && !config?.agreement_desc.isNullOrBlank()) {
            agreement.text = config?.agreement_desc
            agreement.setOnClickListener { action.onAction("agreement", config?.agreement_url) }
        } else {
            agreement.viewGone()
        }
        confirmText = context.getString(if (action.isProtocol) R.string.cj_pay_face_guide_dialog_agree else R.string.cj_pay_face_guide_dialog_confirm)
        confirmButton = findViewById<TextView>(R.id.cj_pay_face_guide_dialog_confirm).apply {
            text = confirmText
            // Passes the label itself, which the panel's handleButtonClick logs as button_name.
            setOnClickListener { action.onButtonClick(confirmText) }
        }
        loading = findViewById(R.id.cj_pay_face_guide_dialog_loading)
        findViewById<View>(R.id.cj_pay_face_guide_dialog_cancel).setOnClickListener {
            // Dismisses before reporting, so the dialog is gone before the cancel finishes the
            // page.
            dismiss()
            action.onCancel()
        }
    }

    /** While loading the confirm button shows the progress instead of its text and takes no clicks. */
    fun showBtnLoading(isLoading: Boolean) {
        confirmButton?.isEnabled = !isLoading
        // The text is blank while loading; the saved confirmText is restored when loading ends.
        confirmButton?.text = if (isLoading) "" else confirmText
        if (isLoading) loading.viewVisible() else loading.viewGone()
    }
}
