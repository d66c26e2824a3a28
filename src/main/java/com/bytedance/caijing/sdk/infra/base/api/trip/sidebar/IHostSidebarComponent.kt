/*
 * A sidebar entry gets init with its context and ability handle, then lifecycle calls, and
 * supplies the query params for its schema.
 */
package com.bytedance.caijing.sdk.infra.base.api.trip.sidebar

/** An entry that the host puts in its sidebar. */
interface IHostSidebarComponent : IHostSidebarLifecycle {
    fun init(sideBarContext: HostSideBarContext, sideBarAbility: IHostSideBarAbility)

    /** Query parameters the host appends to the entry's schema when it opens it. */
    fun getAppendQueryParams(): Map<String, String>
}
