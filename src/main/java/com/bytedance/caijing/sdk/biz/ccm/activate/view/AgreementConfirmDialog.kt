/*
 * Builds the agreement dialog in code. init lays out a vertical LinearLayout with the title, the
 * agreement text and two buttons, so the views exist before setDialogContent fills them. Until
 * setDialogContent runs, the buttons have fixed labels but no click listeners, and the title and
 * agreement text are empty. Neither button dismisses the dialog by itself; closing it is left to
 * the listeners passed in.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate.view

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.caijing.sdk.biz.ccm.activate.model.AgreementTextInfo
import com.bytedance.caijing.sdk.biz.ccm.widget.RichTextProcessor

/**
 * Asks the user to accept the agreement before opening: the agreement text (its links open the
 * agreement), "agree and continue" and "disagree".
 */
class AgreementConfirmDialog(activity: Activity) : Dialog(activity) {
    val titleView = TextView(activity)
    val agreementView = TextView(activity)
    val agreeButton = Button(activity)
    val refuseButton = Button(activity)

    init {
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // The padding is 48 raw pixels on each side and is not scaled by screen density.
            setPadding(48, 48, 48, 48)
            addView(titleView)
            addView(agreementView)
            addView(agreeButton)
            addView(refuseButton)
        })
        agreeButton.text = "Agree and continue"
        refuseButton.text = "Disagree"
    }

    /**
     * [acceptListener] gets the tapped agreement's name and link, [secondAcceptListener] the agree
     * button, [refuseListener] the disagree button.
     */
    fun setDialogContent(
        trafficName: String,
        agreementInfo: AgreementTextInfo,
        acceptListener: (String, String) -> Unit,
        secondAcceptListener: () -> Unit,
        refuseListener: () -> Unit,
    ) {
        titleView.text = "Read and accept the agreement to open $trafficName"
        // RichTextProcessor renders the agreement title into agreementView and wires the linked
        // names in it to acceptListener, using the agreement url.
        RichTextProcessor.process(agreementView, agreementInfo.title, agreementInfo.url, acceptListener)
        // Each call replaces the earlier listeners, so calling setDialogContent again rewires both
        // buttons.
        agreeButton.setOnClickListener { secondAcceptListener() }
        refuseButton.setOnClickListener { refuseListener() }
    }
}
