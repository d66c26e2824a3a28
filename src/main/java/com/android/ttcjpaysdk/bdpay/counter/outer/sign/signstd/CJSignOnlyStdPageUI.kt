/*
 * Sign-only variant of the standard sign page UI. It binds AbsCJSignStdPageUI to the sign-only
 * logger and CJSignContract.IAction and adds no behaviour of its own.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import android.app.Activity
import android.view.ViewGroup
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPaySignOnlyLogger

class CJSignOnlyStdPageUI(
    contentView: ViewGroup, activity: Activity, logger: CJPaySignOnlyLogger,
    pageAction: CJSignOnlyStdWrapperPageUIAction,
    pageState: CJSignPageState
) : AbsCJSignStdPageUI<CJPaySignOnlyLogger, CJSignContract.IAction>(contentView, activity, logger, pageAction, pageState) {
    
}
