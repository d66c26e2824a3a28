package com.android.ttcjpaysdk.verify.data

import com.android.ttcjpaysdk.base.json.CJPayObject

/** One line of a verify popup's content. */
class ContentListItem(
    var text: String = ""
) : CJPayObject
