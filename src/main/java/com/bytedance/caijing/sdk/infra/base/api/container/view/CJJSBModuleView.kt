/*
 * hostInfo is typed Any?, so callers cast it and handle null.
 */
package com.bytedance.caijing.sdk.infra.base.api.container.view

/**
 * The container view that hosts a bridge page, as a bridge method sees it: the host info
 * (a CJPayHostInfo) the container was opened with, if any.
 */
interface CJJSBModuleView {
    val hostInfo: Any?
}
