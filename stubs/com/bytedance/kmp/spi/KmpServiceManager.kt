/*
 * Stands in for the maker's KMP service locator: one implementation per interface, registered by the
 * SDK init and looked up by the interface's class.
 */
package com.bytedance.kmp.spi

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

object KmpServiceManager {
    private val services = ConcurrentHashMap<KClass<*>, Any>()

    fun <T : Any> register(cls: KClass<T>, impl: T) {
        services[cls] = impl
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(cls: KClass<T>): T? = services[cls] as? T
}
