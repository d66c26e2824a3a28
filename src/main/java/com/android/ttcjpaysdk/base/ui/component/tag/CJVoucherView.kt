/*
 * Builds a horizontal row of voucher items, either from tag beans or from voucher message JSON.
 * setVoucherData parses the JSON and passes its tag56 list to setVoucherTags, which clears the row
 * and adds one CJVoucherItemView per tag, decoding any inline base64 image through decode first.
 * Each call replaces the whole row.
 */
package com.android.ttcjpaysdk.base.ui.component.tag

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.util.Base64
import android.widget.LinearLayout
import com.android.ttcjpaysdk.base.json.CJPayJsonParser

/**
 * Row of voucher items (CJVoucherItemView), one per tag. The first label gives the left part (text,
 * inline image or image url), the last label the right message; voucher_show_type picks the style.
 */
class CJVoucherView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
    }

    /** Replaces the shown items with one item per tag. */
    fun setVoucherTags(tags: List<CJVoucherTagBean>) {
        // Clearing first keeps repeated calls from stacking items; an empty list leaves the row
        // empty.
        removeAllViews()
        tags.forEachIndexed { index, tag ->
            val labels = tag.label
            val left = labels.firstOrNull()
            // left_img stays null when img_base64 is null or empty, because takeIf skips decode,
            // and also when decode fails.
            val info = CJVoucherItemView.CJVoucherItemInfo(
                left_msg = left?.text.orEmpty(),
                left_img = left?.img_base64?.takeIf { it.isNotEmpty() }?.let { decode(it) },
                left_img_url = left?.icon_url.orEmpty(),
                right_msg = labels.lastOrNull()?.text.orEmpty(),
                tag_show_type = tag.voucher_show_type,
            )
            val item = CJVoucherItemView(context, animFlag = 0, voucherItemInfo = info)
            val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            // The 4 dp gap goes before every item except the first and is truncated to whole
            // pixels: density 2.625 gives 10.5, stored as 10 px.
            if (index > 0) params.marginStart = (4 * resources.displayMetrics.density).toInt()
            addView(item, params)
        }
    }

    /** Shows the "tag56" list of a voucher message JSON. */
    fun setVoucherData(json: String) {
        // A null parse result is turned into an empty list, so bad JSON clears the row.
        setVoucherTags(CJPayJsonParser.fromJson(json, CJVoucherMsgBean::class.java)?.tag56 ?: emptyList())
    }

    /** A malformed base64 string gives no image, so the item falls back to its url or default icon. */
    private fun decode(base64: String) = try {
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        // decodeByteArray returns null for bytes that are not an image, so both failure paths give
        // a null bitmap.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (e: IllegalArgumentException) {
        null
    }
}
