/*
 * Serializable settings bean holding prefetch options: an on/off flag, a list of URLs and a cache
 * time, all with defaults when absent.
 */
package com.android.ttcjpaysdk.base.settings.bean

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

class TripConfig(
    @JvmField var prefetch_config: PrefetchConfig = PrefetchConfig()
) : CJPayObject, Serializable {

    class PrefetchConfig(
        @JvmField var enable: Boolean = false,
        @JvmField var prefetch_url_list: ArrayList<String> = ArrayList(),
        @JvmField var cache_time: Long = 120000L
    ) : CJPayObject, Serializable
}
