/*
 * Stands in for the maker's KMP repository delegate (klay): one repository per view-model, created
 * lazily by the given factory.
 */
package com.bytedance.kmp.klay.model

import kotlin.reflect.KClass

@Suppress("FunctionName", "UNUSED_PARAMETER")
fun <T : Any> _klayRepository(cls: KClass<T>, factory: () -> T): Lazy<T> = lazy(factory)
