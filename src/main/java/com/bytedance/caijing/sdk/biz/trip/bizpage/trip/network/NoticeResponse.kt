/*
 * Parses the placement answer: a return code and, under each position key, an array of resource
 * objects.
 */
package com.bytedance.caijing.sdk.biz.trip.bizpage.trip.network

import com.android.ttcjpaysdk.base.json.CJPayObject
import org.json.JSONObject
import java.io.Serializable

/** Answer of the placement API: per placement position, the resources placed there. */
class NoticeResponse : CJPayObject, Serializable {
    var ret_code: String = ""
    var ret_msg: String = ""
    var location_info: JSONObject = JSONObject()

    /**
     * Only this exact ret_code counts as success.
     */
    fun isSuccess(): Boolean = ret_code == "T00000"

    /** The resources at [position]; null when there are none. */
    fun getLocationInfo(position: String): List<JSONObject>? {
        val array = location_info.optJSONArray(position) ?: return null
        // Entries that are not objects are dropped, and an array with no objects gives null, just
        // like a missing key; for example, [{}, 3] gives one object.
        return (0 until array.length()).mapNotNull { array.optJSONObject(it) }.takeIf { it.isNotEmpty() }
    }
}
