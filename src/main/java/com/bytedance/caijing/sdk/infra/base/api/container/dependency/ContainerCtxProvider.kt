/*
 * Keeps one depend per interface class in a concurrent map, so a lookup needs the exact class the
 * depend was put under.
 */
package com.bytedance.caijing.sdk.infra.base.api.container.dependency

import com.bytedance.caijing.sdk.infra.base.api.container.IRelease
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.depend.IBaseCtxDepend
import java.util.concurrent.ConcurrentHashMap

/**
 * The plain store behind an ICJContextProvider. Putting null removes the entry.
 */
class ContainerCtxProvider : ICJContextProvider {
    private val depends = ConcurrentHashMap<Class<*>, IBaseCtxDepend>()

    /**
     * putCtx is typed, so the value stored under clazz is a T and the cast matches.
     */
    override fun <T : IBaseCtxDepend> getCtx(clazz: Class<T>): T? = depends[clazz]?.let { clazz.cast(it) }

    override fun <T : IBaseCtxDepend> putCtx(clazz: Class<T>, depend: T?) {
        // A ConcurrentHashMap cannot hold null values, so a null depend removes the entry instead.
        if (depend == null) depends.remove(clazz) else depends[clazz] = depend
    }

    override fun <T : IBaseCtxDepend> removeCtx(clazz: Class<T>) {
        depends.remove(clazz)
    }

    /** Drops every entry; the ones that hold resources free them. */
    fun release() {
        depends.values.forEach { (it as? IRelease)?.release() }
        depends.clear()
    }

    /** Adds every entry of [other], replacing entries of the same class. */
    fun copyDependencyFrom(other: ContainerCtxProvider) {
        // The same objects then sit in both providers, so calling release on either one frees
        // depends the other still holds.
        depends.putAll(other.depends)
    }
}
