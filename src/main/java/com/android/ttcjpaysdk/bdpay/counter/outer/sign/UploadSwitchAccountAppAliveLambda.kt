/*
 * Reports an account switch while the app is still alive by always writing result "1" into the
 * passed JSONObject.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut
import org.json.JSONObject

/**
 * 切换账号结果上报
 *      app存活
 */
internal class UploadSwitchAccountAppAliveLambda : (JSONObject) -> Unit {
    override fun invoke(p1: JSONObject) {
        p1.safePut("result", "1")
    }
}
