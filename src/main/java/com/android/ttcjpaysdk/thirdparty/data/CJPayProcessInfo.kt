/*
 * Keeps the server's process of a payment and turns it into JSON for sending back.
 */
package com.android.ttcjpaysdk.thirdparty.data

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.json.CJPayObject
import org.json.JSONObject
import java.io.Serializable

/** The server's process of one payment: passed back unchanged on every request of that payment. */
class CJPayProcessInfo : CJPayObject, Serializable {
    var create_time: Long = 0
    var process_id: String = ""
    var process_info: String = ""

    fun toJson(): JSONObject = CJPayJsonParser.toJsonObject(this)

    /** How many of the fields the server set (0: an empty process). */
    fun length(): Int = listOf(create_time != 0L, process_id.isNotEmpty(), process_info.isNotEmpty()).count { it }

    /** The process as JSON, the form it is passed back in. */
    override fun toString(): String = toJson().toString()
}
