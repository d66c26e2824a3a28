/*
 * Holds the fixed values that describe a keep dialog request: the dialog id, the source page's
 * name string, and the position in its flow.
 */
package com.android.ttcjpaysdk.base.ui.dialog

/** Which Lynx keep (retain) dialog is asked for: the id sent to the page as "id". */
enum class LynxKeepDialogFromId(val id: String) {
    O_PROJECT("o_project"),
}

/** The page a keep dialog is shown from, sent to the dialog page as "from_scene". */
enum class LynxKeepDialogFromScene(val pageName: String) {
    SMS_VERIFY("sms_verify"),
    OUTER_SIGN_ONLY("outer_sign_only"),
    OUTER_FULLSCREEN_COUNTER("outer_fullscreen_counter"),
}

/** Where in its flow a keep dialog is shown. */
enum class LynxKeepDialogShowPosition {
    RETAIN_VERIFY_PAGE,
    RETAIN_SIGN_AND_PAY,
}
