/*
 * Records a button click on the withhold opening page by writing the button name, the click string
 * and the button action, which is read from the logger's sign info each time invoke runs.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut
import org.json.JSONObject

/**
 * 开通代扣页按钮点击上报
 */
internal class UploadWithholdOpenPageClickLambda(private val buttonName: String,
                                                 private val logger: CJPaySignOnlyLogger,
                                                 private val click: String): (JSONObject) -> Unit {
    override fun invoke(p1: JSONObject) {
        p1.safePut("button_name", buttonName)
        // The value is null when signInfoResponse or sign_information is null.
        p1.safePut("button_action", logger.signInfoResponse?.sign_information?.button_action)
        p1.safePut("click", click)
    }

}
