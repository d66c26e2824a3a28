/*
 * parse reads the keys OpCode, Uid and TrafficIds into an event. matches is false when no user is
 * logged in, and otherwise needs both the op code and the Uid to be equal.
 */
package com.bytedance.caijing.sdk.biz.ccm.push

import com.bytedance.caijing.sdk.infra.base.account.CJHostUserInfo
import org.json.JSONObject

/** A server push about the user's ride codes: an operation ("delete_all_cert", ...) for the user Uid and the traffic ids it concerns. */
class QrCodePushEvent(val opCode: String, val uid: String, val trafficIds: List<String>) {
    override fun toString(): String = "QrCodePushEvent(opCode=$opCode, uid=$uid, trafficIds=$trafficIds)"

    companion object {
        @JvmStatic
        fun parse(data: JSONObject): QrCodePushEvent {
            // A missing TrafficIds gives an empty list, and a missing OpCode or Uid gives empty
            // strings rather than errors.
            val ids = data.optJSONArray("TrafficIds")
            // The !! cannot fail, because the range is empty when ids is null.
            return QrCodePushEvent(
                data.optString("OpCode"),
                data.optString("Uid"),
                (0 until (ids?.length() ?: 0)).map { ids!!.optString(it) }
            )
        }

        /** True when the push is the operation [opCode] for the logged-in user. */
        @JvmStatic
        fun matches(opCode: String, event: QrCodePushEvent, userInfo: CJHostUserInfo?): Boolean =
            event.opCode == opCode && userInfo != null && event.uid == userInfo.userId
    }
}
