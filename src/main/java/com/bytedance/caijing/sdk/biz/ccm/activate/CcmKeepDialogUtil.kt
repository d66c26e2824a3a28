/*
 * Builds the parameter map handed to a retain dialog, and passes the dialog's returned event
 * parameters back either unchanged or as JSON text.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import org.json.JSONObject

/** The parameters the ride-code retain dialogs get and give back. */
object CcmKeepDialogUtil {
    /** What a retain dialog is told: the traffic, the entry source and which page's dialog it is. */
    @JvmStatic
    fun createParams(trafficId: String, source: String, keepDialogType: String): Map<String, Any?> =
        mapOf("traffic_id" to trafficId, "source" to source, "keep_dialog_type" to keepDialogType)

    /**
     * Gives exactly the same map as createParams. For example, ("t1", "home", "pay") yields
     * traffic_id t1, source home and keep_dialog_type pay.
     */
    @JvmStatic
    fun buildParams(trafficId: String, source: String, keepDialogType: String): Map<String, Any?> =
        createParams(trafficId, source, keepDialogType)

    /** The dialog's event parameters as the JSON text the activation keeps; null when there are none. */
    @JvmStatic
    fun paramsStr2Map(params: JSONObject?): String? = params?.toString()

    /** The dialog's event parameters as the activation page keeps them for the open request. */
    @JvmStatic
    fun monitorParams(params: JSONObject?): JSONObject? = params
}
