/*
 * Stands in for the Lynx / AnnieX hybrid card renderer, which can't be had: a plain view that shows
 * which schema it was given (and the size of its data); it renders nothing else.
 */
package com.bytedance.lynx.stub

import android.content.Context
import android.widget.TextView

class LynxCardStubView(context: Context) : TextView(context) {
    var schema: String = ""
        private set

    var data: String? = null
        private set

    fun load(schema: String, data: String?) {
        this.schema = schema
        this.data = data
        text = "lynx card: $schema (${data?.length ?: 0} chars of data)"
    }
}
