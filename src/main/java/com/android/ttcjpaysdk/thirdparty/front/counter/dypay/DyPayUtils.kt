package com.android.ttcjpaysdk.thirdparty.front.counter.dypay

import com.android.ttcjpaysdk.thirdparty.front.counter.dypay.bean.DyPayData
import java.util.concurrent.ConcurrentHashMap

/** The DyPay data of the cashier sessions, by session key; a session opened as a page has none. */
object DyPayUtils {
    private val dataMap = ConcurrentHashMap<Long, DyPayData>()

    @JvmStatic
    fun putData(key: Long, data: DyPayData) {
        dataMap[key] = data
    }

    @JvmStatic
    fun getData(key: Long): DyPayData? = dataMap[key]

    /** Drops the data of a session that has ended, with the host's views it holds. */
    @JvmStatic
    fun removeData(key: Long) {
        dataMap.remove(key)
    }
}
