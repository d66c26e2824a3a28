/*
 * Reads and writes strings in one private preferences file, fetched again from the host's
 * application context on every call.
 */
package com.android.ttcjpaysdk.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.android.ttcjpaysdk.base.CJPayHostInfo

/** String values in the SDK's own SharedPreferences file; without an application context reads give the default and writes are dropped. */
object CJPaySharedPrefUtils {
    private const val SP_NAME = "cj_pay_shared_prefs"

    private fun sp(): SharedPreferences? = CJPayHostInfo.applicationContext?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getStr(key: String, defaultValue: String): String = sp()?.getString(key, defaultValue) ?: defaultValue

    /** Writes one value at once (apply). */
    @JvmStatic
    fun singlePutStr(key: String, value: String) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value.
        sp()?.edit()?.putString(key, value)?.apply()
    }
}
