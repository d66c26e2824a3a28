/*
 * Wraps one named SharedPreferences file from CJKvStore, opened lazily on first use. Every write
 * uses apply, so it lands in memory at once and reaches disk later. With delayed set, remove and
 * clear hand the whole edit to the IO pool instead, so a read right after the call may still see
 * the old value.
 */
package com.bytedance.caijing.sdk.biz.ccm.cache

import android.content.SharedPreferences
import com.bytedance.caijing.sdk.infra.base.kvstore.CJKvStore
import com.bytedance.caijing.sdk.infra.base.task.CJPool

/**
 * One user's ride-code store (a SharedPreferences file per user id). A delayed write or removal
 * is applied on the IO pool instead of at once.
 */
class CcmUserKvStore(val name: String) {
    /**
     * lazy defers getSp until the first access and then reuses the same instance.
     */
    private val sp: SharedPreferences by lazy { CJKvStore.getSp(name) }

    /**
     * toSet gives a separate set, so callers can remove entries while iterating over the result.
     */
    fun keys(): Set<String> = sp.all.keys.toSet()

    /**
     * Returns null when the key is missing.
     */
    fun getString(key: String): String? = sp.getString(key, null)

    fun putString(key: String, value: String?) {
        // A null value removes the key, as SharedPreferences defines putString with null.
        sp.edit().putString(key, value).apply()
    }

    fun getLong(key: String, default: Long = 0L): Long = sp.getLong(key, default)

    fun putLong(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    fun remove(key: String, delayed: Boolean = false) {
        if (delayed) CJPool.executeIO(Runnable { sp.edit().remove(key).apply() }) else sp.edit().remove(key).apply()
    }

    fun clear(delayed: Boolean = false) {
        if (delayed) CJPool.executeIO(Runnable { sp.edit().clear().apply() }) else sp.edit().clear().apply()
    }
}
