/*
 * Serializes contact info to JSON. process is always written; function, behavior and userState are
 * written only when present and non-empty.
 */
package com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean

import com.android.ttcjpaysdk.base.ktextension.safePut
import com.bytedance.ies.bullet.kit.resourceloader.loader.LoaderUtil
import org.json.JSONObject

fun CJPayRetainContactInfo.toJson(): JSONObject {
    return JSONObject().apply {
        // process is read without ?., so it is a non-null property.
        safePut("process", this@toJson.process.value)

        if (LoaderUtil.isNotNullOrEmpty(this@toJson.function?.value)) {
            safePut("function", this@toJson.function!!.value)
        }

        if (LoaderUtil.isNotNullOrEmpty(this@toJson.behavior?.value)) {
            safePut("behavior", this@toJson.behavior!!.value)
        }

        if (LoaderUtil.isNotNullOrEmpty(this@toJson.function?.value)) {
            safePut("function", this@toJson.function!!.value)
        }

        // The key userState is the one parseQueryGrowthDecisionResponse reads, unlike user_state
        // in the Lynx payload.
        if (LoaderUtil.isNotNullOrEmpty(this@toJson.userState?.value)) {
            safePut("userState", this@toJson.userState!!.value)
        }
    }
}
