/*
 * A plain holder with four text fields that start empty; color goes with text pieces and url with
 * image pieces.
 */
package com.android.ttcjpaysdk.base.ui.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

/** One piece of a server-made line of text: [type] "text" (its [text] in [color]) or "picture"/"icon" (the image at [url]). */
class CJPayUIComponent : CJPayObject, Serializable {
    var type: String = ""
    var text: String = ""
    var color: String = ""
    var url: String = ""
}
