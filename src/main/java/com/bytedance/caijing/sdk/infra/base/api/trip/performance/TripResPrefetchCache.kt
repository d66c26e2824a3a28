/*
 * Keeps prefetched front-end resources in memory by URL with an expiry time, and turns a live
 * entry back into a WebResourceResponse for serving. Entries are stored with their cache time, and
 * expiry is checked on each read, so an expired entry reads as absent.
 */
package com.bytedance.caijing.sdk.infra.base.api.trip.performance

import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream
import java.util.concurrent.ConcurrentHashMap

/**
 * The front-end resources fetched ahead of the trip pages (PrefetchTask.PREFETCH_FE_RES), by URL,
 * each kept until its cache time has passed. Web cards whose schema has use_cj_res_prefetch=1 are
 * served from here.
 */
object TripResPrefetchCache {
    private class Res(val contentType: String?, val bytes: ByteArray, val expiresAt: Long)

    private val resources = ConcurrentHashMap<String, Res>()

    /**
     * A put for the same URL replaces the entry and restarts its expiry.
     */
    fun put(url: String, contentType: String?, bytes: ByteArray, cacheTime: Long) {
        resources[url] = Res(contentType, bytes, System.currentTimeMillis() + cacheTime)
    }

    fun contains(url: String): Boolean = response(url) != null

    /** The cached resource of [url] as a web response; null when none is cached or it expired. */
    fun response(url: String): WebResourceResponse? {
        val res = resources[url]?.takeIf { it.expiresAt > System.currentTimeMillis() } ?: return null
        // "text/html; charset=utf-8" gives MIME "text/html" and charset "utf-8"; a null content
        // type gives null for both.
        val type = res.contentType?.split(';')
        val charset = type?.drop(1)?.map { it.trim() }?.firstOrNull { it.startsWith("charset=", true) }?.substringAfter('=')
        return WebResourceResponse(type?.first()?.trim(), charset, ByteArrayInputStream(res.bytes))
    }
}
