/*
 * Plain holders that the JSON parser fills from a voucher message: the message holds a tag56 list,
 * each tag holds its style and colour fields plus an ordered label list, and each label is one
 * text or image part. Every field starts with a non-null value, but style_type, img_base64 and
 * icon_url are nullable types, so readers must allow for null.
 */
package com.android.ttcjpaysdk.base.ui.component.tag

import com.android.ttcjpaysdk.base.json.CJPayObject

/**
 * One voucher tag of a "tag56" list. style_type picks the view that draws it ("default" for
 * CJTagView); tag_type is STROKE, FILL_LIGHT or FILL_DARK; colours are #RRGGBB or #AARRGGBB.
 */
class CJVoucherTagBean : CJPayObject {
    @JvmField var style_type: String? = ""
    @JvmField var event_type: String = ""
    @JvmField var tag_type: String = ""
    /**
     * Order matters: CJVoucherView reads only the first label (left part) and the last label
     * (right text), so with a single label both come from the same entry.
     */
    @JvmField var label: ArrayList<CJVoucherLabel> = ArrayList()
    @JvmField var tag_text_color: String = ""
    @JvmField var tag_border_color: String = ""
    @JvmField var tag_fill_color: String = ""
    @JvmField var voucher_show_type: String = ""
}

/** One part of a tag: type "text" carries text, type "picture" an inline img_base64 or an icon_url. */
class CJVoucherLabel : CJPayObject {
    @JvmField var type: String = ""
    @JvmField var text: String = ""
    @JvmField var img_base64: String? = ""
    @JvmField var icon_url: String? = ""
    @JvmField var text_color: String = ""
    @JvmField var background_color: String = ""
}

/** The voucher message carrying the "tag56" list. */
open class CJVoucherMsgBean : CJPayObject {
    @JvmField var tag56: ArrayList<CJVoucherTagBean> = ArrayList()
}
