/*
 * Adds the home page dialog's text to the JSONObject passed to invoke, under the key text_name.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut
import org.json.JSONObject

/**
 * 上报首页弹窗展现
 */
internal class UploadHomePageDialogShowLambda(private val content: String) : (JSONObject) -> Unit  {
    override fun invoke(p1: JSONObject) {
        p1.safePut("text_name", content)
    }
}
