/*
 * Shows and dismisses simple AlertDialogs for the KMP pages. Each shown dialog is tracked in a
 * concurrent map under a random UUID, so that a later dismissDialog can find it.
 */
package com.android.ttcjpaysdk.kmp.common.ui

import android.app.AlertDialog
import com.android.ttcjpaysdk.base.framework.CJPayActivityManager
import java.util.concurrent.ConcurrentHashMap

fun interface CJDialogButtonEventListener {
    fun onClick()
}

class CJDialogButtonOptions(val text: String, val listener: CJDialogButtonEventListener)

class CJDialogOptions(
    val needCache: Boolean,
    val style: Int,
    val title: String,
    val actions: List<CJDialogButtonOptions>,
)

/** Dialogs of the KMP pages, shown over the top Activity; each is known by the id showDialog gave. */
object CJHostUi {
    private val dialogs = ConcurrentHashMap<String, AlertDialog>()

    /** Shows [options] over the top Activity and answers its id ("" when no Activity shows). */
    fun showDialog(options: CJDialogOptions): String {
        val activity = CJPayActivityManager.currentActivity() ?: return ""
        val id = java.util.UUID.randomUUID().toString()
        val builder = AlertDialog.Builder(activity).setTitle(options.title).setCancelable(false)
        // Only the first two actions become buttons: the first is negative, the second positive,
        // and any more are ignored.
        options.actions.getOrNull(0)?.let { a -> builder.setNegativeButton(a.text) { _, _ -> a.listener.onClick() } }
        options.actions.getOrNull(1)?.let { a -> builder.setPositiveButton(a.text) { _, _ -> a.listener.onClick() } }
        // A button tap closes the dialog but leaves its map entry in place until dismissDialog
        // runs.
        dialogs[id] = builder.show()
        return id
    }

    fun dismissDialog(id: String) {
        // An unknown or already dismissed id does nothing.
        dialogs.remove(id)?.dismiss()
    }
}
