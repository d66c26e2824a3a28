/*
 * The schema is nullable, so a bridge method must handle a container that has none.
 */
package com.bytedance.caijing.sdk.infra.base.api.container.jsbDependency

/**
 * What a bridge method may know of the container that called it: the schema the container opened.
 */
interface IContainerContext {
    val schema: String?
}
