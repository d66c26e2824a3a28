/*
 * Records that a tip dialog was shown by writing its title into the passed JSONObject under
 * text_name.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut
import org.json.JSONObject

/**
 * 提示弹窗展现上报
 */
internal class UploadTipDialogShowLambda(private val title: String) : (JSONObject) -> Unit {
    override fun invoke(p1: JSONObject) {
        p1.safePut("text_name", title)
    }
}
