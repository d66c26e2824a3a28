/*
 * Caches traffic entries as JSON strings in a per-user key-value store, using one key per traffic
 * id made of a fixed prefix plus the id. save trims the traffic info and writes on the caller's
 * thread, getInfo reads and parses an entry or returns null when none is stored, and remove
 * deletes one key. clearAll deletes every prefixed key on an IO pool thread and returns before
 * that work finishes.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.cache

import com.bytedance.caijing.sdk.biz.ccm.cache.CcmUserKvStore
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.bytedance.ttcjpaysdk.code.common.util.GsonUtil

/**
 * 业主信息缓存管理器
 */
class TrafficCacheInfoManager constructor(val kvStore: CcmUserKvStore) {
    companion object {
        private const val TAG = "CcmTrafficCacheInfoManager"
        private const val KEY_PREFIX = "traffic_info_"
    }

    /**
     * 删除所有业主缓存信息
     */
    fun clearAll() {
        CcmLogger.info(TAG, "删除所有业主缓存")

        // Because this runs later, an entry saved just after calling clearAll may still be removed
        // if it exists when keys() is read.
        CJPool.executeIO(Runnable task@ {
            kvStore.keys().forEach { key ->
                if (key.startsWith(KEY_PREFIX)) {
                    CcmLogger.debug(TAG, "删除业主缓存：$key")
                    kvStore.remove(key)
                }
            }
        })
    }

    /**
     * 根据业主ID构建的key
     */
    private fun cacheKey(trafficId: String): String {
        // For example, id "42" becomes "traffic_info_42".
        return KEY_PREFIX + trafficId
    }

    /**
     * 保存业主信息到缓存
     */
    fun save(cacheInfo: TrafficCacheInfo) {

        // 1、构建业主Key
        CcmLogger.info(TAG, "存储业主信息到缓存：${cacheInfo.basicInfo.trafficId}")
        val gsonUtil = GsonUtil
        val basicInfo = cacheInfo.basicInfo

        // 裁剪下无用字段
        val trafficInfo = cacheInfo.trafficInfo.run {
            // The first eight fields and the subtype are kept and the other five are stored as null, so loaded
            // entries always have them null.
            EntryTrafficInfo(
                this.trafficId,
                this.trafficName,
                this.trafficType,
                this.trafficLogo,
                this.card,
                this.cardCoverImage,
                this.reviewStatusShowText,
                this.serviceList,
                null,
                null,
                null,
                null,
                null,
                this.trafficSubtype,
            )
        }

        // 2、存储
        val money = gsonUtil.toJson(TrafficCacheInfo(basicInfo, trafficInfo))
        // Saving again under the same traffic id overwrites the previous entry.
        kvStore.putString(cacheKey(cacheInfo.basicInfo.trafficId), money)
        CcmLogger.info(TAG, "存储业主信息到缓存完成")
    }

    /**
     * 读取业主
     */
    fun getTrafficCacheInfo(trafficId: String): TrafficCacheInfo? = getInfo(trafficId)

    /**
     * getTrafficCacheInfo returns this method's result.
     */
    fun getInfo(trafficId: String): TrafficCacheInfo? {
        CcmLogger.info(TAG, "读取业主缓存信息: $trafficId")
        val cacheKey = cacheKey(trafficId)
        // A null result means nothing is stored for this id, and the method then returns null
        // without parsing.
        val cacheLynxCardInfoStr = kvStore.getString(cacheKey)
        if (null == cacheLynxCardInfoStr) {
            CcmLogger.info(TAG, "读取业主缓存信息数据为空")
            return null
        }

        val cacheLynxCardInfo =
            GsonUtil.fromJson(cacheLynxCardInfoStr, TrafficCacheInfo::class.java)
        CcmLogger.info(TAG, "读取业主缓存信息结果：${(cacheLynxCardInfo != null)}")
        return cacheLynxCardInfo
    }

    /**
     * 删除业主信息缓存
     */
    fun remove(trafficId: String, delayed: Boolean = false) {
        CcmLogger.info(TAG, "删除业主信息缓存：$trafficId")
        val cacheKey = cacheKey(trafficId)
        // The delayed flag is passed straight to the store, which decides what it means.
        kvStore.remove(cacheKey, delayed)
        CcmLogger.info(TAG, "删除业主信息缓存完成")
    }
}
