/*
 * Decodes each sync push from bytes into a string, parses it with safeCreate and hands the
 * resulting JSON object to the sidebar component, then logs it. It also owns a key-value store,
 * opened lazily per user, from which the saved sidebar entry can be removed.
 */
package com.bytedance.caijing.sdk.biz.bytesync

import android.content.SharedPreferences
import com.android.ttcjpaysdk.base.ktextension.ICJTag
import com.android.ttcjpaysdk.base.ktextension.i
import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.bytedance.caijing.sdk.biz.sidebar.TripSidebarComponent
import com.bytedance.caijing.sdk.infra.base.account.CJAccount
import com.bytedance.caijing.sdk.infra.base.api.bytesync.ByteSyncData
import com.bytedance.caijing.sdk.infra.base.api.trip.bytesync.ITripByteSync
import com.bytedance.caijing.sdk.infra.base.kvstore.CJKvStore

object TripByteSync: ITripByteSync, ICJTag {
    /**
     * The user id is read once, on first access, and the Lazy then keeps that store for the life
     * of the object. A null id makes the name end in "null".
     */
    val sharedPreferences: Lazy<SharedPreferences> = lazy {
        val userId = CJAccount.getCurrentHostUserInfo()?.userId
        CJKvStore.getSp("cj_pay_trip_${userId}")
    }

    override fun onDataUpdate(byteSyncData: ByteSyncData) {
        // The String(ByteArray) constructor decodes with the platform default charset.
        val json = String(byteSyncData.data)
        val jsonObject = safeCreate(json)
        TripSidebarComponent.handleSideBarData(jsonObject)
        i("onDataUpdate: data=$jsonObject")
    }

    override fun CJTag() = "TripByteSync"

    fun clearSidebarData() {
        // The first call opens the store if no earlier access did. apply() commits the removal to
        // disk asynchronously.
        sharedPreferences.value.edit().remove("sidebar_trip_data").apply()
    }

}
