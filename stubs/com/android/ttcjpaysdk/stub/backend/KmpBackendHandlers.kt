/*
 * Stands in for the transport (ride-code container) backend of the KMP pages inside CJPayBackendStub:
 * city_biz_list answers the asked city's scenes from KmpBackendState.
 */
package com.android.ttcjpaysdk.stub.backend

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** What the transport backend knows: per city code its name and scenes (id to name), and the located city. */
object KmpBackendState {
    val cities = ConcurrentHashMap<String, Pair<String, List<Pair<String, String>>>>().apply {
        put("110000", "北京" to listOf("bus" to "公交", "metro" to "地铁"))
        put("310000", "上海" to listOf("metro" to "地铁"))
        put("440300", "深圳" to emptyList())
    }

    /** The city the user is located in; recommended when another city is asked. */
    @Volatile
    var locatedCity = "110000"
}

internal fun registerKmpHandlers(stub: CJPayBackendStub) {
    fun city(code: String) = JSONObject().put("code", code).put("name", KmpBackendState.cities[code]?.first ?: "")
        .put("display_name", KmpBackendState.cities[code]?.first ?: "")

    // The asked city (the located one when none is asked): its scenes, the city list and the located city
    // as recommendation. An unknown city code is a system error answer.
    stub.register("/caijing/industry_operation/v1/city_biz_list") { request ->
        val asked = request.param("city_code").orEmpty().ifEmpty { KmpBackendState.locatedCity }
        val entry = KmpBackendState.cities[asked]
            ?: return@register JSONObject().put("code", "CN100001").put("msg", "unknown city $asked")
        val scenes = JSONArray()
        entry.second.forEachIndexed { i, (id, name) ->
            scenes.put(JSONObject().put("id", id).put("name", name).put("is_recommend", i == 0))
        }
        val cityList = JSONArray()
        KmpBackendState.cities.keys.sorted().forEach { cityList.put(city(it)) }
        JSONObject().put("code", "CN000000").put("msg", "success")
            .put("title", "${entry.first}乘车码")
            .put("current_city", city(asked))
            .put("city_list", cityList)
            .put("recommend_city", city(KmpBackendState.locatedCity))
            .put("scenes", scenes)
            .put("mode", "V0")
    }
}
