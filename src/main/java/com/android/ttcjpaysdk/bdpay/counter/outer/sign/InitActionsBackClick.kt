/*
 * Back-arrow handler: passes the click to the activity's normal back handling, then logs a
 * page-close click with its fixed tracking id.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.view.View

internal class InitActionsBackClick(
    private val wrapper: CJPaySignOnlyWrapper
) : (View) -> Unit {

    override fun invoke(view: View) {
        wrapper.activity.onBackPressed()
        wrapper.logger.uploadWithholdOpenPageClick(
            "关闭",
            "click_back", "a24331.b353402.c77943.d81336", false
        )   
    }
}
