/*
 * Lists the prefetch steps a request may ask for, with PREFETCH_ALL covering the rest, and maps
 * the names pages give to them.
 */
package com.bytedance.caijing.sdk.infra.base.api.trip.performance

/** What a prefetch may do ahead of the trip page. */
enum class PrefetchTask {
    /** The front-end resources of `trip_config.prefetch_config`. */
    PREFETCH_FE_RES,

    /** The trip home request. */
    PREFETCH_HOME_PAGE_REQUEST,

    /** Pre-render the map web page. */
    PRERENDER_AMAP,

    /** All of the above. */
    PREFETCH_ALL;

    /**
     * mapTask matches case-insensitively: "prerender_amap" gives PRERENDER_AMAP, and a null or
     * unknown name gives null.
     */
    companion object {
        /** The task a page names (the enum name in any case), or null for an unknown name. */
        @JvmStatic
        fun mapTask(taskName: String?): PrefetchTask? = values().firstOrNull { it.name.equals(taskName, true) }
    }
}
