/*
 * Carries an outer payment's end state as a code, a message and optional data. success builds the
 * one success result and error builds all the others.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.bean

import org.json.JSONObject

/**
 * How an outer (app-to-app) payment ended, as the outer pay entry hands it back: [code] 0 success,
 * 102 failed, 104 ended by the user or an error, with the server's message and the trade data.
 */
class CJDyPayResult(val code: Int, val msg: String = "", val data: JSONObject? = null) {
    /**
     * True only for code 0.
     */
    val isSuccess: Boolean get() = code == CODE_SUCCESS

    override fun toString(): String = "CJDyPayResult(code=$code, msg=$msg, data=$data)"

    companion object {
        const val CODE_SUCCESS = 0

        @JvmStatic
        fun success(data: JSONObject?): CJDyPayResult = CJDyPayResult(CODE_SUCCESS, "success", data)

        @JvmStatic
        @JvmOverloads
        fun error(code: Int, msg: String = ""): CJDyPayResult = CJDyPayResult(code, msg)
    }
}
