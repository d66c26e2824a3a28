/*
 * Specializes the shared standard sign page base for the sign-only logger and the generic sign
 * action contract, passing every constructor argument straight through.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import android.app.Activity
import android.view.ViewGroup

import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPaySignOnlyLogger

class CJAPSignStdPageUI(
    contentView: ViewGroup,
    activity: Activity,
    logger: CJPaySignOnlyLogger,
    pageAction: CJAPSignStdWrapperPageUIAction,
    pageState: CJSignPageState
) : AbsCJSignStdPageUI<CJPaySignOnlyLogger, CJSignContract.IAction>(contentView, activity, logger, pageAction, pageState)
