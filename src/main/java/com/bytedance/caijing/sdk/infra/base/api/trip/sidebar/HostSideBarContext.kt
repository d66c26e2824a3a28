/*
 * Bundles what the host passes an entry at init: its context, its kind of entry and its data map.
 */
package com.bytedance.caijing.sdk.infra.base.api.trip.sidebar

import android.content.Context

/** The host sidebar an entry lives in: its context, its kind of entry and the entry's data (e.g. "schema"). */
class HostSideBarContext(
    val context: Context?,
    val componentUiType: ComponentUiType,
    val data: Map<String, Any?>?
) {
    class ComponentUiType(val type: String)
}
