package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

/** The AP std page's actions: those of every std page. */
typealias CJAPSignStdWrapperPageUIAction = CJSignContract.IAction

/** The sign-only std page's actions: those of every std page. */
typealias CJSignOnlyStdWrapperPageUIAction = CJSignContract.IAction
