/*
 * Has one entry, whose scene name is read through getSceneName because the field is private.
 */
package com.android.ttcjpaysdk.thirdparty.utils.retaindialog

/** Where the retain dialog is shown from, as its events and the dialog's params name it. */
enum class CJPayRetainDialogFromScene(private val sceneName: String) {
    UNIFY_PAY("unify_pay");

    fun getSceneName(): String = sceneName
}
