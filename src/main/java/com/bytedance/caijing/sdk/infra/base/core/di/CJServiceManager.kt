/*
 * Maps interface classes to implementations in a concurrent map: register writes, getService reads
 * and casts, and the two top-level functions are shorthands for getService.
 */
package com.bytedance.caijing.sdk.infra.base.core.di

import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's service registry: the SDK init registers an implementation under its interface, and
 * callers look it up by that interface. Nothing is registered for outside systems the host does not
 * supply, so a lookup of those gives null.
 */
object CJServiceManager {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    /** Registers [impl] under [clazz], replacing an earlier one. */
    @JvmStatic
    fun <T : Any> register(clazz: Class<T>, impl: T) {
        // Keyed by the exact Class given, so a lookup by a supertype or a subtype finds nothing.
        services[clazz] = impl
    }

    /**
     * Class.cast throws ClassCastException if the stored object is not an instance of clazz.
     */
    @JvmStatic
    fun <T> getService(clazz: Class<T>): T? = services[clazz]?.let { clazz.cast(it) }

    /** Like [getService], but throws IllegalStateException when nothing is registered for [clazz]. */
    @JvmStatic
    fun <T> getServiceNonNull(clazz: Class<T>): T =
        getService(clazz) ?: throw IllegalStateException("no service registered for ${clazz.name}")
}

fun <T> getCJService(clazz: Class<T>): T? = CJServiceManager.getService(clazz)

fun <T> getOrNull(clazz: Class<T>): T? = CJServiceManager.getService(clazz)
