/*
 * Defines typed get, put and remove of depends keyed by interface class; ContainerCtxProvider
 * treats a null put as a remove.
 */
package com.bytedance.caijing.sdk.infra.base.api.container.dependency

import com.bytedance.caijing.sdk.infra.base.api.container.dependency.depend.IBaseCtxDepend

/**
 * A page's context: dependencies keyed by their interface class. A provider is itself a
 * dependency, so a card can be given the provider of the page that holds it.
 */
interface ICJContextProvider : IBaseCtxDepend {
    fun <T : IBaseCtxDepend> getCtx(clazz: Class<T>): T?
    fun <T : IBaseCtxDepend> putCtx(clazz: Class<T>, depend: T?)
    fun <T : IBaseCtxDepend> removeCtx(clazz: Class<T>)
}
