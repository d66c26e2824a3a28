/*
 * Picks and shows a keep dialog for a config and reports whether one appeared. It prefers the Lynx
 * page from retain_info_v2 when a schema is present, Lynx is enabled, the host reports the live
 * plugin and the type isn't 6. Otherwise it builds the native dialog from retainInfo and falls
 * back to retain_info_v2's default texts. Every path sends the user's choice and the show event to
 * the config's listener with the same twiceCheck, type and params.
 */
package com.android.ttcjpaysdk.base.ui.Utils.keepdialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ktextension.showSafely
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayHostService
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogUtils
import com.android.ttcjpaysdk.base.ui.dialog.CJPayLynxKeepDialog
import com.android.ttcjpaysdk.base.ui.dialog.LynxDialogEvent
import org.json.JSONObject

/**
 * Shows the keep (retain) dialog a page asks for when the user tries to leave it: the Lynx page of
 * retain_info_v2 when it has one, the live plugin is there and the config is not of the native
 * type (6); else the native two-button dialog from the server texts.
 */
object CJPayKeepDialogUtil {
    /**
     * Type that forces the native dialog even when a Lynx schema is present.
     */
    private const val TYPE_NATIVE = 6

    /** Shows the config's dialog; false when it has nothing to show (the caller then leaves). */
    @JvmStatic
    fun tryShow(activity: Activity?, config: CJPayKeepDialogConfig?): Boolean =
        showKeepDialog(activity, config, null, false)

    /**
     * Returns true once a dialog is shown, and false when the activity is gone, there is nothing
     * to show, the native dialog has no title, or the Lynx dialog could not be created.
     */
    @JvmStatic
    fun showKeepDialog(
        activity: Activity?,
        config: CJPayKeepDialogConfig?,
        keepDialogParams: JSONObject?,
        canceledOnTouchOutside: Boolean,
    ): Boolean {
        if (activity == null || activity.isFinishing || config == null) return false
        if (!config.shouldShowKeepDialog()) return false
        // These params go only to the listener callbacks; the Lynx page gets the pageParams built
        // below.
        val params = keepDialogParams ?: JSONObject()
        val type = config.getKeepDialogType()
        val listener = config.keepDialogActionListener
        val v2 = config.retainInfoV2Config
        val retainV2 = v2?.jsonParams
        // Empty when retain_info_v2, its lynx_retain_info block or the schema is missing.
        val schema = retainV2?.optJSONObject("lynx_retain_info")?.optString("lynx_schema").orEmpty()
        // All four conditions must hold, e.g. type 5 with a schema but no live plugin falls
        // through to the native dialog.
        if (type != TYPE_NATIVE && schema.isNotEmpty() && v2?.isLynxEnabled == true && isLivePluginAvailable()) {
            val pageParams = JSONObject().apply {
                put("retain_info_v2", retainV2)
                v2.lynxKeepDialogFromScene?.let { put("from_scene", it.pageName) }
                v2.extraParams?.let { put("extra_data", it) }
            }
            // The interceptor runs last, so it sees every key and may change any of them before
            // the params are turned into a map.
            v2.paramsInterceptor?.invoke(pageParams)
            // The page's continue and leave reach the listener unless the config handles them itself.
            val events = HashMap<LynxDialogEvent, (Dialog, JSONObject?) -> Unit>()
            // The default handlers dismiss the dialog before telling the listener.
            events[LynxDialogEvent.ON_CONFIRM] = { d, _ -> d.dismissSafely(); listener?.onContinue(config.twiceCheck, type, params) }
            events[LynxDialogEvent.ON_CANCEL_AND_LEAVE] = { d, _ -> d.dismissSafely(); listener?.onClose(config.twiceCheck, type, params) }
            // These are added after the defaults, so the config's own handlers replace them for
            // the same event.
            v2.eventCallback?.let { events.putAll(it) }
            // keepNested true keeps retain_info_v2 and extra_data as JSON objects for the page.
            val dialog = CJPayLynxKeepDialog.showLynxDialog(
                schema, activity, events, keepDialogParamsOf(pageParams, true), {}, { it.dismissSafely() },
                canceledOnTouchOutside, false, true,
            )
            // A null Lynx dialog returns false without trying the native dialog.
            if (dialog != null) listener?.onShow(config.twiceCheck, type, params)
            return dialog != null
        }
        // For the native texts, retainInfo's fields win, and each missing one falls back to
        // unput_pwd_retain_info.default_retain_info.
        val defaultInfo = retainV2?.optJSONObject("unput_pwd_retain_info")?.optJSONObject("default_retain_info")
        val title = config.retainInfo?.title ?: defaultInfo?.optString("title")
        // No title means no dialog, even when shouldShowKeepDialog was true.
        if (title.isNullOrEmpty()) return false
        // Content has no retain_info_v2 fallback.
        val content = config.retainInfo?.retain_msg_text
        val continueText = config.retainInfo?.retain_button_text ?: defaultInfo?.optString("bottom_retain_button_text")
        // The close text goes on the left button and the continue text on the right.
        val closeText = config.retainInfo?.exit_button_text ?: defaultInfo?.optString("top_retain_button_text")
        // Declared before building so the click lambdas can capture it; it is assigned before any
        // click can happen.
        var dialog: android.app.Dialog? = null
        dialog = CJPayDialogUtils.getDyStandardBuilder(activity)
            .setTitle(title)
            .setContent(content)
            .setLeftText(closeText)
            .setRightText(continueText)
            .setLeftListener(View.OnClickListener {
                dialog.dismissSafely()
                listener?.onClose(config.twiceCheck, type, params)
            })
            .setRightListener(View.OnClickListener {
                dialog.dismissSafely()
                listener?.onContinue(config.twiceCheck, type, params)
            })
            .build()
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        dialog.showSafely(activity)
        // On the native path, onShow fires right after showSafely.
        listener?.onShow(config.twiceCheck, type, params)
        return true
    }

    /**
     * False when the host service isn't registered.
     */
    private fun isLivePluginAvailable(): Boolean =
        CJPayServiceManager.getInstance().getIService(ICJPayHostService::class.java)?.isLivePluginAvailable() ?: false
}
