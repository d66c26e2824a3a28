/*
 * Saves the ride-code page's last city, scene and traffic into one user's key-value store under
 * fixed keys.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.context

import com.android.ttcjpaysdk.kmp.transport.transport_impl.storage.TransportUserKvStore

/** The ride-code page's last city, scene and traffic, in a user's store. */
class CcmBizCache(private val store: TransportUserKvStore) {
    /**
     * Each call writes all three keys one after another, overwriting the previous values.
     */
    fun save(cityCode: String, bizScene: String, trafficId: String) {
        store.putString(KEY_CITY_CODE, cityCode)
        store.putString(KEY_BIZ_SCENE, bizScene)
        store.putString(KEY_TRAFFIC_ID, trafficId)
    }

    companion object {
        const val KEY_CITY_CODE = "ccm_last_city_code"
        const val KEY_BIZ_SCENE = "ccm_last_biz_scene"
        const val KEY_TRAFFIC_ID = "ccm_last_traffic_id"
    }
}
