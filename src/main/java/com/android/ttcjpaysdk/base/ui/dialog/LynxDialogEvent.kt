/*
 * Names the events a keep dialog page may send. dispatchEvent matches an incoming name against
 * eventName exactly, so a name not listed here is never handled.
 */
package com.android.ttcjpaysdk.base.ui.dialog

/** The events a Lynx dialog page (retain/keep dialogs) sends to the SDK, by the name the page uses. */
enum class LynxDialogEvent(val eventName: String) {
    ON_CONFIRM("on_confirm"),
    ON_PAY("on_pay"),
    ON_CANCEL("on_cancel"),
    ON_CANCEL_AND_LEAVE("on_cancel_and_leave"),
    CJPAY_GO_TO_PROMOTION("cjpay_go_to_promotion"),
    ON_AGREEMENT_POPUP_CONFIRM("on_agreement_popup_confirm"),
    ON_SELECT_AGREEMENT("on_select_agreement"),
    ON_UNSELECT_AGREEMENT("on_unselect_agreement"),
    STATUS_PAGE_LOAD_SUCCESS("status_page_load_success"),
}
