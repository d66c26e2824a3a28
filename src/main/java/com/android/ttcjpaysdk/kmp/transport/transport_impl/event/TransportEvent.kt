/*
 * A process-wide singleton. Callers set the common fields once, and every report call then merges
 * them with the event's own params into one JSONObject and hands it to the host callback center.
 * The helpers only build the params for fixed event names.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.event

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONObject

/**
 * The transport pages' events: each goes to the host's event callback with the page's common
 * fields (page id, city, scene) added.
 */
object TransportEvent {
    /**
     * These fields are shared by every page that reports through this object; a value set for one
     * page stays until someone sets it again.
     */
    var pageId: String = ""
    var cityCode: String = ""
    var cityName: String = ""
    var bizScene: String = ""
    var cityVersion: String = ""

    fun report(event: String, params: JsonObject) {
        val json = JSONObject()
            .put("page_id", pageId).put("city_code", cityCode).put("city_name", cityName)
            .put("biz_scene", bizScene).put("city_version", cityVersion)
        // Params are put after the common fields, so a param with the same key replaces it. A
        // string primitive is put unquoted (its content); an object or array is put as its JSON
        // text.
        params.forEach { (key, value) -> json.put(key, (value as? JsonPrimitive)?.content ?: value.toString()) }
        CJPayCallBackCenter.getInstance().onEvent(event, json)
    }

    fun reportEvent(event: String, params: JsonObject) = report(event, params)

    fun trackBannerClick(source: String, bannerId: String, bannerName: String, schema: String, extra: String) =
        report("C_ccm_first_page_banner_click", banner(source, bannerId, bannerName, schema, extra))

    fun reportBannerShow(entranceType: String, bannerId: String, bannerName: String, schema: String, extra: String) =
        report("C_ccm_first_page_banner_imp", banner(entranceType, bannerId, bannerName, schema, extra))

    fun reportRecommendCity(cityName: String, buttonName: String, mainStatus: String) =
        report("C_ridecode_first_page_changecity_pop_click", buildJsonObject {
            put("new_city", cityName)
            put("button_name", buttonName)
            put("main_status", mainStatus)
        })

    private fun banner(source: String, id: String, name: String, schema: String, extra: String) = buildJsonObject {
        put("source", source)
        put("banner_id", id)
        put("banner_name", name)
        put("schema", schema)
        put("extra", extra)
    }
}
