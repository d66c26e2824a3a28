/*
 * Wraps TransportKvStorage under a storage name built from the uid; for example, uid "42" uses
 * "cj_transport_user_42".
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.storage

import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.TransportKvStorage

/** The transport key-value store of one user: kept apart per uid. */
class TransportUserKvStore(uid: String) {
    private val storage = TransportKvStorage("cj_transport_user_$uid")

    fun getString(key: String): String? = storage.getString(key, false)

    fun putString(key: String, value: String) = storage.putString(key, value, false)
}
