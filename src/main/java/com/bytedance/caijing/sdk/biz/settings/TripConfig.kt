/*
 * Holds trip-page settings as nested serializable objects: prefetch rules, a map-area skeleton
 * timeout, sidebar prerender options and large-screen adaptation. Each class has a no-argument
 * constructor that supplies its defaults.
 */
package com.bytedance.caijing.sdk.biz.settings

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

class TripConfig (
    var prefetch_config:PrefetchConfig,
    var map_area_skeleton_timeout_time:Long, //地图区骨架屏超时阈值
    var sidebar_config : SideBarConfig
) : CJPayObject, Serializable {
    /**
     * The defaults are a map skeleton timeout of 2000 and default-built prefetch and sidebar
     * configs.
     */
    @JvmOverloads
    constructor() : this(
        PrefetchConfig(), 2000,SideBarConfig()
    )

    class PrefetchConfig(
        var enable: Boolean,
        var prefetch_url_list:ArrayList<String>,
        var cache_time:Long,
    ) : CJPayObject, Serializable {
        @JvmOverloads
        constructor() : this(
            false,
            arrayListOf(),
            2 * 60 * 1000L
        )
    }

    class SideBarConfig(
        var enable_amap_prerender: Boolean,//是否预渲染高德app
        var amap_prerender_schema: String,
    ) : CJPayObject, Serializable {
        @JvmOverloads
        constructor() : this(true, "")
    }

    /** Large screens (pads, folds): whether the trip page is narrowed to a centred column. */
    var large_screen_config: LargeScreenConfig = LargeScreenConfig()

    class LargeScreenConfig : CJPayObject, Serializable {
        // Adaptation starts off, because large_screen_config is built in the class body rather
        // than taken through the constructor.
        var enableAdapt: Boolean = false
    }

}
