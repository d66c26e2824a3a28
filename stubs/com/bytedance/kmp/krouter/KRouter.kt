/*
 * Stands in for the maker's KMP router: the SDK registers an opener per route class, and
 * buildRoute().open(route) hands the route to the opener of its class.
 */
package com.bytedance.kmp.krouter

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

object KRouter {
    private val openers = ConcurrentHashMap<KClass<*>, (Any) -> Unit>()

    fun <T : Any> register(route: KClass<T>, opener: (T) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        openers[route] = opener as (Any) -> Unit
    }

    fun buildRoute(): RouteBuilder = RouteBuilder()

    class RouteBuilder {
        /** Opens [route]; false when no opener is registered for its class. */
        fun open(route: Any): Boolean {
            val opener = openers[route::class] ?: return false
            opener(route)
            return true
        }
    }
}
