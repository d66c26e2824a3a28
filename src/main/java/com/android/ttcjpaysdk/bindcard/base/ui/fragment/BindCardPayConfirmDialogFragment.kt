/*
 * Builds a dialog from the confirm-info argument: a title, a subtitle and two buttons. Each button
 * dismisses the dialog and then calls its callback. The callback and owner context are plain
 * fields that are not saved with the fragment, so a recreated fragment has them null and its
 * buttons only dismiss. Show it with showAllowingStateLoss.
 */
package com.android.ttcjpaysdk.bindcard.base.ui.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.android.ttcjpaysdk.base.ui.data.CJPayNoPwdPayInfo

/**
 * Asks the user to confirm paying with the card just bound (argument "param_confirm_info", a
 * [CJPayNoPwdPayInfo]): confirm pays, close keeps the card without paying.
 */
class BindCardPayConfirmDialogFragment : DialogFragment() {
    interface ConfirmCallback {
        fun onConfirm()

        fun onClose()
    }

    var confirmCallback: ConfirmCallback? = null
    var ownerContext: Context? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing or wrong-typed argument gives an empty info, so the dialog still opens.
        val info = arguments?.getSerializable("param_confirm_info") as? CJPayNoPwdPayInfo ?: CJPayNoPwdPayInfo()
        val ctx = requireContext()
        val content = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(ctx).apply { text = info.title })
            addView(TextView(ctx).apply { text = info.sub_title })
            addView(Button(ctx).apply {
                // An empty button text falls back to "Confirm".
                text = info.button_text.ifEmpty { "Confirm" }
                setOnClickListener {
                    // Dismissed before the callback runs; allowing state loss lets this happen
                    // after the state was saved.
                    dismissAllowingStateLoss()
                    confirmCallback?.onConfirm()
                }
            })
            addView(Button(ctx).apply {
                text = "Close"
                setOnClickListener {
                    dismissAllowingStateLoss()
                    confirmCallback?.onClose()
                }
            })
        }
        // Back presses and outside taps cannot close it; only the two buttons can.
        isCancelable = false
        return AlertDialog.Builder(ctx).setView(content).create()
    }

    fun showAllowingStateLoss(manager: FragmentManager) {
        // Commits even after the state was saved, where a plain show would throw.
        manager.beginTransaction().add(this, TAG).commitAllowingStateLoss()
    }

    companion object {
        const val TAG = "BindCardPayConfirmDialogFragment"
    }
}
