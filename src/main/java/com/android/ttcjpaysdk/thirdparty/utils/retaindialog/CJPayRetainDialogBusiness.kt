/*
 * Each entry carries the business name that the retain decision input sends.
 */
package com.android.ttcjpaysdk.thirdparty.utils.retaindialog

/** The page a retain dialog is asked for. */
enum class CJPayRetainDialogBusiness(val value: String) {
    UNIFY_CASHIER_HOME("unify_cashier_home"),
}
