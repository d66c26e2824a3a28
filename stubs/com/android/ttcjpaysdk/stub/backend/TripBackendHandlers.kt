/*
 * Stands in for the wallet trip backend (trip home, sidebar trip entry, placements and the voucher
 * event API) inside CJPayBackendStub. Answers are computed from the request and from what is kept in
 * TripBackendState (entries, placements and events put there by the host or a test).
 */
package com.android.ttcjpaysdk.stub.backend

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** What the trip backend knows: the sidebar entry per show scene, placements per tag, events got. */
object TripBackendState {
    /** show_scene -> {subtitle, subtitle_priority, rs_tag}. */
    val tripEntries = ConcurrentHashMap<String, JSONObject>()

    /** placement_tag -> {position -> [resource, ...]}. */
    val placements = ConcurrentHashMap<String, JSONObject>()

    /** Every event of the event_list fields posted to the freq_rs_event API. */
    val rsEvents = CopyOnWriteArrayList<JSONObject>()
}

internal fun registerTripHandlers(stub: CJPayBackendStub) {
    fun ok(code: String = "T00000") = JSONObject().put("ret_code", code).put("ret_status", "S").put("ret_msg", "success")

    // Trip home: the taxi tab for the Gaode supplier; any other service type or brand is an error answer.
    stub.register("/caijing/wallet_trip/api/query/trip_home") { request ->
        val service = request.param("sec_service_type").orEmpty()
        val brand = request.param("taxi_supplier_brand").orEmpty()
        if (service != "TAXI" || brand.isEmpty()) {
            return@register ok("T10001").put("ret_status", "F").put("ret_msg", "unsupported service $service/$brand")
        }
        val enterFrom = request.param("enter_from").orEmpty()
        fun tab(key: String) = JSONObject().put("key", key).put("text", key)
            .put("schema", "sslocal://lynxview?surl=https%3A%2F%2Fapi.service.example%2Ftrip%2F$key&enter_from=$enterFrom")
        ok().put("title", service)
            .put("bottom_tabs", JSONArray().put(tab("trip")).put(tab("my")))
            .put(
                "taxi_service_data", JSONObject()
                    .put("supplier_brand_list", JSONArray().put(JSONObject().put("key", brand).put("text", brand)))
                    .put("gaode_h5_schema", "sslocal://webview?url=https%3A%2F%2Fdache.amap.com%2Ftaxi%3Fsource%3D$enterFrom&bid=cjpay")
                    .put("biz_schema", "sslocal://lynxview?surl=https%3A%2F%2Fapi.service.example%2Ftrip%2Fbottom")
                    .put("biz_data", JSONObject().put("brand", brand).put("enter_from", enterFrom))
            )
    }

    // Sidebar entry: the one kept for the show scene; none gives an empty subtitle.
    stub.register("/caijing/wallet_trip/api/query/trip_entry") { request ->
        val entry = TripBackendState.tripEntries[request.param("show_scene").orEmpty()] ?: JSONObject()
        JSONObject(entry.toString()).put("RetCode", "T00000").put("RetStatus", "S").put("RetMsg", "success")
    }

    // Placements of the tag; none gives an empty location_info.
    stub.register("/wallet/base/v1/placement/tasks") { request ->
        val tag = request.param("placement_tag") ?: throw CJPayBackendStub.Failure(400, "placement_tag missing")
        ok().put("location_info", TripBackendState.placements[tag] ?: JSONObject())
    }

    // Voucher show/click events: kept, and counted in the answer.
    stub.register("/caijing/wallet/base/v1/freq_rs_event") { request ->
        val events = runCatching { JSONArray(request.param("event_list")) }.getOrNull()
            ?: throw CJPayBackendStub.Failure(400, "event_list missing")
        for (i in 0 until events.length()) events.optJSONObject(i)?.let { TripBackendState.rsEvents.add(it) }
        JSONObject().put("RetCode", "T00000").put("RetStatus", "S").put("accepted", events.length())
    }
}
