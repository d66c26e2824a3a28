package com.bytedance.caijing.sdk.infra.base.api.trip

import android.content.Context
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.depend.IBaseCtxDepend
import org.json.JSONObject

/** A page's handler for the `ttcjpay.trip` actions other than "performance". */
interface ITripJsbHandler : IBaseCtxDepend {
    /** Answers [input] (`{action, params}`) once through [output] with `{code, msg}`. */
    fun handleJsb(context: Context?, input: JSONObject, output: (JSONObject) -> Unit)
}
