/*
 * The span titles keep the 《》 brackets, and every span passes the same url.
 */
package com.bytedance.caijing.sdk.biz.ccm.widget

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
 * Shows a text whose names in 《》 are links: a tap on one calls back with that name and the link.
 * A text without such names is a link as a whole.
 */
object RichTextProcessor {
    private val NAME = Regex("《[^》]*》")

    @JvmStatic
    fun process(textView: TextView, text: String?, url: String?, onClick: (String, String) -> Unit) {
        val content = text.orEmpty()
        val spannable = SpannableString(content)
        // "Read 《Terms》 and 《Privacy》" gives two ranges, "Tap here" gives one covering all of it,
        // and an empty text gives none.
        val ranges = NAME.findAll(content).map { it.range }.toList().ifEmpty { if (content.isEmpty()) emptyList() else listOf(content.indices) }
        ranges.forEach { range ->
            val title = content.substring(range)
            // IntRange ends are inclusive but span ends are exclusive, hence last + 1 below.
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onClick(title, url.orEmpty())
            }, range.first, range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = spannable
        // Without LinkMovementMethod the spans would not receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
