package com.android.ttcjpaysdk.thirdparty.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

/** The "pay and X" offer shown beside the pay button (e.g. pay and sign a withholding agreement). */
class CJPayPayAndXShowParams : CJPayObject, Serializable {
    var show_type: String = ""
    var type: String = ""
    var title: String = ""
    var icon_url: String = ""
    var option_type: String = ""
    /** Whether the user may tick the offer on or off. */
    var choose: Boolean = false
    var exts: String = ""
    var show_info_detail_list: ArrayList<ShowInfo> = ArrayList()

    class ShowInfo : CJPayObject, Serializable {
        var title: String = ""
        var desc: String = ""
    }

    class ProtocolExts : CJPayObject, Serializable {
        var protocol_group_names: String = ""
        var protocol_list: String = ""
    }
}
