/*
 * Opens app-private SharedPreferences by name from the application that CJEnv holds, so it throws
 * before CJEnv.init.
 */
package com.bytedance.caijing.sdk.infra.base.kvstore

import android.content.Context
import android.content.SharedPreferences
import com.bytedance.caijing.sdk.infra.base.env.CJEnv

object CJKvStore {
    /** The app-private SharedPreferences file [name]. */
    @JvmStatic
    fun getSp(name: String): SharedPreferences =
        CJEnv.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)
}
