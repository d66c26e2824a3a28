/*
 * Groups the shared view type of the payee and payer code page contracts on the SDK's MVP base.
 */
package com.bytedance.ttcjpaysdk.code.skm.base

import com.android.ttcjpaysdk.base.mvp.mvp.MvpView

/** The base of the payee/payer code pages' contracts. */
interface CJSkmBaseContract {
    interface CJSkmBaseView : MvpView
}
