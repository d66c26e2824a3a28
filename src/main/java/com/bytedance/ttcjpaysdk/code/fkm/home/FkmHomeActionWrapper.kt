/*
 * Sets up an entry on the home screen that leads to another code page. On construction it finds
 * the entry views and shows the entry only when the home UI settings enable it, logging a show
 * event in that case, then attaches a debounced click handler. A click reports a BTM click with
 * the entry's label as button name, routes to the target page with source FKM, then logs a click
 * event.
 */
package com.bytedance.ttcjpaysdk.code.fkm.home

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.android.ttcjpaysdk.base.ktextension.tf
import com.bytedance.ttcjpaysdk.code.common.router.CJPayCodeRouter
import com.bytedance.ttcjpaysdk.code.fkm.btm.FkmBtmUtils
import com.bytedance.ttcjpaysdk.code.fkm.event.CJFkmEventUtils
import com.bytedance.ttcjpaysdk.code.fkm.logger.FkmLogger
import com.bytedance.ttcjpaysdk.code.fkm.settings.FkmSettings

class FkmHomeActionWrapper(
    val container: View
) : BaseWrapper(container) {
    private val tag = "FkmHomeActionWrapper"

    private lateinit var skmEntry: LinearLayout
    private lateinit var skmEntryText: TextView

    init {
        skmEntry = container.findViewById(R.id.id_skm_entry)
        skmEntryText = container.findViewById(R.id.id_skm_entry_text)

        val showSkmEntry = FkmSettings.getSettings().home_ui_config.show_skm_entry
        if (showSkmEntry) {
            FkmLogger.d(tag, "initView: show skm entry")
            CJFkmEventUtils.logEventV3(
                "skm_entry", mapOf(
                    "action" to "show"
                )
            )
        }
        // When the setting is off, the entry is GONE, so it takes no space and its click handler
        // cannot fire.
        skmEntry.visibility = showSkmEntry.tf(View.VISIBLE, View.GONE)
        initAction()
    }

    private fun initAction() {
        skmEntry.setDebouncingOnClickListener {
            FkmLogger.d(tag, "initAction: skm entry click")
            // Uses the label's current text, so the reported button name follows whatever the
            // entry shows at click time.
            FkmBtmUtils.logBtmClick(context, "a000749.b258621.c99654",
                skmEntryText.text.toString())
            CJPayCodeRouter.routeToTargetPage(context as? Activity, "sslocal://codepay/skm_main_page?source=FKM")
            CJFkmEventUtils.logEventV3(
                "skm_entry", mapOf(
                    "action" to "click"
                )
            )
        }
    }

}
