/*
 * Holds a check flag and a list of field names and turns them into JSON such as
 * {"check":1,"fields":["a","b"]}, with the names kept in list order.
 */
package com.android.ttcjpaysdk.base.encrypt

import com.android.ttcjpaysdk.base.json.CJPayObject

/** Tells the server which request fields are encrypted: check 1 asks it to check them, fields names them. */
class CJPaySecureRequestParams : CJPayObject {
    /**
     * A fresh object gives check 0 and an empty fields array.
     */
    var check: Int = 0
    var fields: ArrayList<String> = ArrayList()

    /** The params as the request sends them, for the encryption [scene] the fields were encrypted in. */
    fun toJson(scene: CJEncryptScene?): org.json.JSONObject =
        org.json.JSONObject().put("check", check).put("fields", org.json.JSONArray(fields))
}
