/*
 * Describes the pay-and-X offer: its texts and icon, whether it can be toggled, the detail rows,
 * and exts, an agreement payload kept as a string. ProtocolExts parses that payload's parts on
 * demand: each getter re-parses its string on every access and falls back to an empty JSON value,
 * so a blank or broken field yields no agreements instead of an exception.
 */
package com.android.ttcjpaysdk.thirdparty.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

/** The "pay and X" offer shown beside the pay button (e.g. pay and sign a withholding agreement). */
class CJPayPayAndXShowParams : CJPayObject, Serializable {
    var show_type: String = ""
    var type: String = ""
    var title: String = ""
    var sub_title: String = ""
    /** The voucher text shown with the offer when the option names no voucher components. */
    var voucher_label: String = ""
    var icon_url: String = ""
    var option_type: String = ""
    /** Whether the user may tick the offer on or off. */
    var choose: Boolean = false
    var exts: String = ""
    /**
     * Empty by default, so a missing list shows no detail rows.
     */
    var show_info_detail_list: ArrayList<ShowInfo> = ArrayList()

    class ShowInfo : CJPayObject, Serializable {
        var title: String = ""
        var name: String = ""
        var desc: String = ""
        /** Whether the offer's agreements (exts' protocol list) are linked after desc. */
        var if_append_agreement: Boolean = false
    }

    class ProtocolExts : CJPayObject, Serializable {
        var protocol_group_names: String = ""
        var protocol_list: String = ""
        /** Put before the agreement names. */
        var guide_message: String = ""

        /** protocol_group_names as JSON (group name to agreement ids); empty when malformed. */
        val protocolGroupNames: JSONObject get() = runCatching { JSONObject(protocol_group_names) }.getOrDefault(JSONObject())

        /** protocol_list as JSON (the agreements); empty when malformed. */
        val protocolList: JSONArray get() = runCatching { JSONArray(protocol_list) }.getOrDefault(JSONArray())
    }
}
