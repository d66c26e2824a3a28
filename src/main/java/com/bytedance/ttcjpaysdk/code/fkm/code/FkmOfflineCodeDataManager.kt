/*
 * Stores the offline code data as a raw JSON string under a key built from the current host user
 * id, and parses it back into FkmOfflineCodeData on read. The key is rebuilt on every call, so
 * after a user switch the methods read, write and clear only the new user's entry.
 */
package com.bytedance.ttcjpaysdk.code.fkm.code

import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.caijing.sdk.infra.base.kvstore.CJKvStore
import com.bytedance.ttcjpaysdk.code.common.keystore.KeyType
import com.bytedance.ttcjpaysdk.code.common.util.GsonUtil
import com.google.gson.annotations.SerializedName

/**
 * The offline code data the server last gave the user: the seed the offline codes are made from,
 * the code's prefix and the user's index, valid until [expireTime] (ms).
 */
class FkmOfflineCodeData {
    @SerializedName("seed")
    var seed: String? = null

    @SerializedName("prefix")
    var prefix: String? = null

    @SerializedName("user_index")
    var userIndex: String? = null

    @SerializedName("expire_time")
    var expireTime: Long = 0

    /**
     * Stays 60 when the stored JSON has no interval, since the field's initializer runs before
     * Gson fills the object.
     */
    @SerializedName("interval")
    var interval: Long = 60

    /**
     * Needs a seed and an expiry after the device's current time. The default expireTime of 0 is
     * never valid.
     */
    fun isValid(): Boolean = !seed.isNullOrEmpty() && expireTime > System.currentTimeMillis()
}

/** Keeps the offline code data per user in the local fallback store, so codes can be made without the network. */
object FkmOfflineCodeDataManager {
    private val sp by lazy { CJKvStore.getSp(KeyType.LOCAL_FALLBACK.cacheName) }

    private fun key() = "offline_code_" + CJEnv.getHostUserId()

    @JvmStatic
    fun saveOfflineCode(offlineCode: String) {
        // apply writes in the background. The string is stored as given and only checked when it
        // is read.
        sp.edit().putString(key(), offlineCode).apply()
    }

    /**
     * Gives null when nothing is stored for this user or the JSON does not parse.
     */
    @JvmStatic
    fun getOfflineCodeValue(): FkmOfflineCodeData? = GsonUtil.fromJson(sp.getString(key(), null), FkmOfflineCodeData::class.java)

    @JvmStatic
    fun clear() {
        sp.edit().remove(key()).apply()
    }
}
