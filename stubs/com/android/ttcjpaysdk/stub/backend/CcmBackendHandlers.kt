/*
 * Stands in for the ride-code (ccm) backend inside CJPayBackendStub: the home page's entry query
 * (sent to the ride-code host, told apart by its scene), the city list, the revoke of a close, the
 * card and device certs, the after-check and the code report. Answers are computed from the request
 * and from CcmBackendState: the cities and their traffics, each traffic's card and what its cert
 * requests answer.
 */
package com.android.ttcjpaysdk.stub.backend

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** What the ride-code backend knows. Tests and the host may change it. */
object CcmBackendState {
    /** A traffic of a city: its card ("VALID", "REVIEWING", "STOPPED", or null when not opened) and how its certs answer. */
    class Traffic(
        val id: String,
        val name: String,
        var cardStatus: String?,
        /** "1"/"2" code type, or "script" for a script cert. */
        var codeType: String = "1",
        /** A step code or "error"/"server_cmd" that the card-cert request answers instead of a cert. */
        var certAnswer: String? = null,
        var arrearsCount: Int = 0,
        /** Re-registration status: "suspended_closeable", "suspended_no_close" or null. */
        var regStatus: String? = null,
        var remainingUseCount: Int = 20,
    )

    class City(val code: String, val name: String, val traffics: List<Traffic>)

    val cities = ConcurrentHashMap<String, City>()

    /** The city every query recommends besides the requested one (the user's location). */
    @Volatile var recommendCityCode: String? = null

    /** Traffics whose service is at risk: the query answers RiskStatus RISK for them. */
    val riskTraffics: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Every ride-code request got, as "<scene> <path>", in order. */
    val requests = CopyOnWriteArrayList<String>()

    /** Codes reported by the card (ReflowQrCodeInfo), in order. */
    val reportedCodes = CopyOnWriteArrayList<JSONObject>()

    /** The script of script certs: generate(cert, now) gives the card data followed by the time. */
    const val SCRIPT = "function generate(cert, now) { var c = JSON.parse(cert); " +
        "var t = ('00000000' + Math.floor(now).toString(16)).slice(-8); return c.CardData + t; }"

    init {
        reset()
    }

    fun reset() {
        cities.clear()
        riskTraffics.clear()
        requests.clear()
        reportedCodes.clear()
        recommendCityCode = null
        cities["110000"] = City("110000", "北京", listOf(
            Traffic("bj_metro", "北京地铁", "VALID", "1"),
            Traffic("bj_bus", "北京公交", null),
        ))
        cities["310000"] = City("310000", "上海", listOf(
            Traffic("sh_metro", "上海地铁", "VALID", "script"),
            Traffic("sh_ferry", "上海轮渡", "REVIEWING"),
        ))
        cities["120000"] = City("120000", "天津", listOf(
            Traffic("tj_metro", "天津地铁", "VALID", "2"),
            Traffic("tj_bus", "天津公交", "STOPPED"),
        ))
        cities["440100"] = City("440100", "广州", listOf(
            Traffic("gz_metro", "广州地铁", "VALID", arrearsCount = 1),
            Traffic("gz_bus", "广州公交", "VALID", regStatus = "suspended_closeable"),
        ))
        cities["330100"] = City("330100", "杭州", emptyList())
    }

    fun traffic(id: String): Traffic? = cities.values.flatMap { it.traffics }.firstOrNull { it.id == id }
}

internal fun registerCcmHandlers(stub: CJPayBackendStub) {
    fun ok() = JSONObject().put("RetCode", "0")
    fun fail(code: String, msg: String) = JSONObject().put("RetCode", "1").put("ErrorCode", code).put("ErrorMsg", msg)
    fun body(request: CJPayBackendStub.Request) = (request.json ?: JSONObject()).also {
        CcmBackendState.requests.add("${request.query["scene"]} ${request.path}")
    }

    fun trafficJson(city: CcmBackendState.City, t: CcmBackendState.Traffic) = JSONObject()
        .put("TrafficId", t.id).put("TrafficName", t.name).put("TrafficType", "metro").put("TrafficLogo", "")
        .put("ServiceList", JSONArray().put(JSONObject().put("Title", "乘车记录").put("AdCode", "DEFAULT")))
        .apply {
            if (t.cardStatus != null) put("Card", JSONObject().put("CardId", "card_${t.id}").put("TrafficId", t.id)
                .put("TrafficName", t.name).put("CityCode", city.code).put("CityName", city.name).put("CardStatus", t.cardStatus))
            if (t.cardStatus == "REVIEWING") put("ReviewStatusShowText", "关闭申请审核中")
        }

    fun cityJson(city: CcmBackendState.City) = JSONObject().put("CityCode", city.code).put("CityName", city.name)
        .put("EntryTrafficList", JSONArray().apply { city.traffics.forEach { put(trafficJson(city, it)) } })

    // Entry query (scenes 10801, 10002, ...): the requested city (unknown: none; "500": a server
    // error), the recommended city when asked for and different, arrears, re-registration and risk.
    stub.register("/ccm") { request ->
        val req = body(request)
        val cityCode = req.optString("CityCode")
        if (cityCode == "500") return@register fail("CM000500", "system busy")
        val city = CcmBackendState.cities[cityCode]
        val resp = ok()
        city?.let { resp.put("ReqCityOpenInfo", cityJson(it)) }
        val recommend = CcmBackendState.recommendCityCode?.let { CcmBackendState.cities[it] }
        if (recommend != null && recommend.code != cityCode && (req.optBoolean("NeedRecommendCityOpenInfo") || city == null)) {
            resp.put("RecommendCityOpenInfo", cityJson(recommend))
        }
        val traffics = (city?.traffics ?: recommend?.traffics).orEmpty()
        if (req.optBoolean("NeedArrearsInfo")) {
            val arrears = JSONObject()
            traffics.filter { it.arrearsCount > 0 }.forEach {
                arrears.put(it.id, JSONObject().put("Show", true).put("Count", it.arrearsCount).put("Amount", 350 * it.arrearsCount)
                    .put("Message", "请尽快还款").put("OverdraftUrl", "https://api.service.example/ccm/repay?traffic_id=${it.id}"))
            }
            resp.put("ArrearInfo", JSONObject().put("ArrearTrafficInfos", arrears))
        }
        if (req.optBoolean("NeedRegInfo")) {
            val regs = traffics.filter { it.regStatus != null }
            if (regs.isNotEmpty()) resp.put("RegInfo", JSONObject().put("RegId", "reg_1").put("RegTime", 2L)
                .put("RegUrl", "https://api.service.example/ccm/reg")
                .put("RegTrafficInfos", JSONArray().apply {
                    regs.forEach { put(JSONObject().put("TrafficId", it.id).put("Status", it.regStatus).put("RegGuideText", "有行程待补登站点")) }
                }))
        }
        if (traffics.any { it.id in CcmBackendState.riskTraffics }) resp.put("RiskStatus", "RISK")
        resp
    }

    stub.register("/ccm/v1/toc/city/QueryCityList") { request ->
        body(request)
        ok().put("CityList", JSONArray().apply {
            CcmBackendState.cities.values.sortedBy { it.code }.forEach { put(JSONObject().put("CityCode", it.code).put("CityName", it.name)) }
        })
    }

    // Revoke of a close under review: the card is valid again; a card not under review answers CM000409.
    stub.register("/ccm/v1/toc/user/RevokeCloseCCM") { request ->
        val cardId = body(request).optString("CardId")
        val traffic = CcmBackendState.traffic(cardId.removePrefix("card_"))
            ?: return@register fail("CM000404", "card not found")
        if (traffic.cardStatus != "REVIEWING") return@register fail("CM000409", "card not under review")
        traffic.cardStatus = "VALID"
        ok()
    }

    stub.register("/ccm/v1/toc/cert/ApplyDeviceCert") { request ->
        body(request)
        ok().put("DeviceCert", JSONObject().put("Id", "device_1").put("SecretKey", "0f0e0d0c0b0a09080706050403020100")
            .put("CertValidity", JSONObject().put("StartTime", 0).put("ExpireTime", System.currentTimeMillis() + 86_400_000L)))
    }

    // Card cert of a traffic: what the traffic is set to answer, else a cert of its code type.
    stub.register("/ccm/v1/toc/cert/ApplyCardCert") { request ->
        val req = body(request)
        val traffic = CcmBackendState.traffic(req.optString("TrafficId")) ?: return@register fail("CM000404", "traffic not found")
        when (val answer = traffic.certAnswer) {
            "error" -> return@register fail("CM000600", "cert issue failed")
            "server_cmd" -> return@register ok().put("ServerRetCmd", JSONObject().put("MainTitle", "乘车码维护中").put("SubTitle", "请稍后再试").put("ButtonTitle", "知道了"))
            null -> {}
            else -> return@register ok().put("StepCode", answer).put("VerifyPara", if (answer == "CHECK_PWD") "{\"VerifyId\":\"v1\"}" else null)
        }
        val script = traffic.codeType == "script"
        ok().put("CardCert", JSONObject().put("CardCertId", traffic.id).put("CertId", "cert_${traffic.id}_${req.optString("Scene")}")
            .put("CardId", "card_${traffic.id}").put("CcNo", "8800${traffic.id.length}").put("Name", traffic.name).put("Type", "CARD")
            .put("Status", "VALID").put("Version", 1).put("UseScript", if (script) 1 else 0).put("CodeType", if (script) "" else traffic.codeType)
            .put("Script", if (script) CcmBackendState.SCRIPT else null).put("CardData", "0102030405060708")
            .put("SecretKey", "00112233445566778899aabbccddeeff").put("RemainingUseCount", traffic.remainingUseCount)
            .put("PreUpdateCount", 2).put("ExpireTime", System.currentTimeMillis() + 3_600_000L).put("ErrorLevel", "M")
            .put("CodeSize", 200).put("ShowDuration", 30).put("CodeSeq", 1))
    }

    // After-check: a traffic at risk answers RISK_USER, else DONE.
    stub.register("/ccm/v1/toc/risk/CommonCheck") { request ->
        val trafficId = body(request).optString("TrafficId")
        ok().put("StepCode", if (trafficId in CcmBackendState.riskTraffics) "RISK_USER" else "DONE")
    }

    stub.register("/ccm/v1/toc/qrcode/ReflowQrCodeInfo") { request ->
        CcmBackendState.reportedCodes.add(body(request))
        ok()
    }
}
