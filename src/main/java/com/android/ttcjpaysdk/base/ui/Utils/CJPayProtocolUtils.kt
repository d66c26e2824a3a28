/*
 * Builds one SpannableStringBuilder by appending each group name as a bracketed link. A
 * ClickableSpan covers exactly that bracketed range.
 */
package com.android.ttcjpaysdk.base.ui.Utils

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import org.json.JSONArray
import org.json.JSONObject

/** Agreement links in a text: the names of an offer's agreement groups, each one tappable. */
object CJPayProtocolUtils {
    /**
     * [prefix] followed by the names of [protocolGroupNames] (group name to its agreements), each as
     * 《name》 in [linkColor], joined with "、". A tap on a name calls [onProtocolClickListener] with
     * it. With no group or no agreement in [protocolList], the result is [prefix] alone.
     */
    fun parseProtocolStringWithPrefix(
        prefix: String,
        protocolGroupNames: JSONObject,
        protocolList: JSONArray,
        context: Context,
        linkColor: String,
        onProtocolClickListener: (String) -> Unit,
    ): SpannableStringBuilder {
        val result = SpannableStringBuilder(prefix)
        if (protocolList.length() == 0) return result
        // An unparseable or empty linkColor falls back to Color.BLUE instead of throwing.
        val color = runCatching { Color.parseColor(linkColor) }.getOrDefault(Color.BLUE)
        // Names come out in the JSONObject's key order, and the first follows prefix with no
        // separator: prefix "Agree " with groups A and B gives "Agree 《A》、《B》".
        protocolGroupNames.keys().asSequence().forEachIndexed { index, name ->
            if (index > 0) result.append("、")
            val start = result.length
            result.append("《").append(name).append("》")
            result.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onProtocolClickListener(name)

                // Colours the link and drops the default underline. The TextView showing the text
                // needs a movement method such as LinkMovementMethod for onClick to fire.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = color
                    ds.isUnderlineText = false
                }
            }, start, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return result
    }
}
