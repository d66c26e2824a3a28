/*
 * Stores the fingerprint pay values in one private preference file, each under a key built from
 * the value's name, the user id and the host aid. The store is a single instance that reaches its
 * file through the shared appContext; until that context is set, reads return empty strings and
 * writes and clears do nothing.
 */
package com.android.ttcjpaysdk.thirdparty.fingerprint

import android.content.Context
import android.content.SharedPreferences

/**
 * What enabling fingerprint pay left on this device, per user and host app: the serial number the
 * server knows the device by (Base64 text), the secret record encrypted under the fingerprint key
 * (Base64), its IV, and the key itself (Base64 AES key bytes, kept in this private file).
 */
class CJPayFingerprintSharedPrefUtils private constructor() {
    private val prefs: SharedPreferences?
        get() = appContext?.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun getSerialNum(uid: String?, aid: String?): String = get("serial_num", uid, aid)
    fun putSerialNum(uid: String?, aid: String?, value: String) = put("serial_num", uid, aid, value)
    fun getToken(uid: String?, aid: String?): String = get("token", uid, aid)
    fun putToken(uid: String?, aid: String?, value: String) = put("token", uid, aid, value)
    fun getIv(uid: String?, aid: String?): String = get("iv", uid, aid)
    fun putIv(uid: String?, aid: String?, value: String) = put("iv", uid, aid, value)
    fun getKey(uid: String?, aid: String?): String = get("key", uid, aid)
    fun putKey(uid: String?, aid: String?, value: String) = put("key", uid, aid, value)

    /** Forgets everything of [uid] in host app [aid] (fingerprint pay closed). */
    fun clear(uid: String?, aid: String?) {
        val editor = prefs?.edit() ?: return
        listOf("serial_num", "token", "iv", "key").forEach { editor.remove(key(it, uid, aid)) }
        // apply writes in the background; all four removals land in one commit.
        editor.apply()
    }

    /**
     * E.g. name "token", uid "u1", aid "a2" gives "token_u1_a2"; a null uid or aid becomes empty,
     * so a null uid gives "token__a2".
     */
    private fun key(name: String, uid: String?, aid: String?) = "${name}_${uid.orEmpty()}_${aid.orEmpty()}"
    /**
     * A missing key and a missing context both give an empty string, never null.
     */
    private fun get(name: String, uid: String?, aid: String?): String = prefs?.getString(key(name, uid, aid), "").orEmpty()
    private fun put(name: String, uid: String?, aid: String?, value: String) {
        prefs?.edit()?.putString(key(name, uid, aid), value)?.apply()
    }

    companion object {
        private const val FILE = "cj_pay_fingerprint"
        private val instance = CJPayFingerprintSharedPrefUtils()

        /** The application context the preferences live in (set by the fingerprint service). */
        @Volatile
        var appContext: Context? = null

        @JvmStatic
        fun getInstance(): CJPayFingerprintSharedPrefUtils = instance
    }
}
