/*
 * Records a tip dialog click by writing the dialog title under text_name and the clicked button's
 * name under button_name.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut
import org.json.JSONObject

/**
 * 提示弹窗点击上报
 */
internal class UploadTipDialogClickLambda(private val title: String, private val buttonName: String) : (JSONObject) -> Unit {
    override fun invoke(p1: JSONObject) {
        p1.safePut("text_name", title)
        p1.safePut("button_name", buttonName)
    }
}
