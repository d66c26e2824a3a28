/*
 * Stands in for the ride-code backend's activation answers inside CJPayBackendStub: the open page's
 * info (scene 13002) and the open-card requests (12001-12006). Answers are computed from the request
 * and from CcmBackendState's traffics: a traffic without a card gets the open page and is opened by
 * 12001; one with a card is reported open. A traffic id with a flow prefix ("bindverify_", "authpwd_",
 * "livepwd_", "bindpwd_", "verifypwd_") answers 12001 with that guided flow and is opened by the
 * follow-up request; the rule prefixes ("risk_", "credit_", "jruid_", "cid_", "phone_") answer the
 * rule hit, "fail_" a server error. The rest of a prefixed id names the traffic (e.g. "verifypwd_bj_bus").
 */
package com.android.ttcjpaysdk.stub.backend

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** What the activation backend knows besides CcmBackendState: the prefixed ids it has opened. */
object CcmActivateBackendState {
    val opened: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The verify token a password check of [trafficId] gives. */
    fun verifyToken(trafficId: String) = "vt_$trafficId"

    fun reset() = opened.clear()
}

internal fun registerCcmActivateHandlers(stub: CJPayBackendStub) {
    fun ok() = JSONObject().put("RetCode", "0")
    fun fail(code: String, msg: String) = JSONObject().put("RetCode", "1").put("ErrorCode", code).put("ErrorMsg", msg)
    fun body(request: CJPayBackendStub.Request) = (request.json ?: JSONObject()).also {
        CcmBackendState.requests.add("${request.query["scene"]} ${request.path}")
    }
    val flows = listOf("bindverify_" to "BIND_AND_VERIFY_PWD", "authpwd_" to "AUTH_AND_SET_PWD", "livepwd_" to "LIVE_AND_SET_PWD",
        "bindpwd_" to "BIND_AND_SET_PWD", "verifypwd_" to "VERIFY_PWD")
    val rules = listOf("risk_" to "RISK", "credit_" to "CREDIT_NO_ACCESS", "jruid_" to "RULE_JRUID", "cid_" to "RULE_CID", "phone_" to "RULE_PHONE")
    fun prefixOf(id: String) = (flows + rules + listOf("fail_" to "FAIL")).firstOrNull { id.startsWith(it.first) }
    fun baseId(id: String) = prefixOf(id)?.let { id.removePrefix(it.first) } ?: id
    fun cityOf(id: String) = CcmBackendState.cities.values.firstOrNull { c -> c.traffics.any { it.id == id } }
    fun isOpen(id: String) = id in CcmActivateBackendState.opened || CcmBackendState.traffic(baseId(id))?.cardStatus != null
    fun cardJson(id: String): JSONObject {
        val base = baseId(id)
        val city = cityOf(base)
        return JSONObject().put("CardId", "card_$base").put("TrafficId", base).put("TrafficName", CcmBackendState.traffic(base)?.name ?: base)
            .put("CityCode", city?.code ?: "").put("CityName", city?.name).put("CardStatus", "VALID")
    }
    fun open(id: String): JSONObject {
        CcmActivateBackendState.opened.add(id)
        CcmBackendState.traffic(baseId(id))?.let { if (it.cardStatus == null) it.cardStatus = "VALID" }
        return ok().put("ResultCode", "SUCCESS").put("CardInfo", cardJson(id))
            .put("SuccessPageInfo", JSONObject().put("Title", "${CcmBackendState.traffic(baseId(id))?.name ?: id} opened").put("SubTitle", "Ride now, pay later"))
    }
    val host = "https://api.service.example/ccm/activate"

    // The open page of a traffic (PageType OPEN_PAGE): its card when it has one, else what the page shows.
    stub.register("/ccm/v1/toc/page/QueryPageInfo") { request ->
        val req = body(request)
        val id = req.optString("TrafficId")
        if (id.isEmpty() || req.optString("PageType") != "OPEN_PAGE") return@register fail("CM000400", "bad request")
        if (id.startsWith("fail_")) return@register fail("CM000500", "system busy")
        val base = baseId(id)
        val city = cityOf(base)
        val name = CcmBackendState.traffic(base)?.name ?: base
        val resp = ok().put("TrafficId", id).put("TrafficName", name).put("TrafficType", "metro")
            .put("CityCode", city?.code ?: "").put("CityName", city?.name ?: "")
        if (isOpen(id)) return@register resp.put("CardInfo", cardJson(id)).put("CardId", "card_$base")
        resp.put("OpenPageInfo", JSONObject().put("BgImage", "$host/bg.png").put("TrafficName", name)
            .put("KingkongList", JSONArray()
                .put(JSONObject().put("Name", "Ride first").put("Desc", "Pay after the ride").put("Code", "ride_first"))
                .put(JSONObject().put("Name", "Fast entry").put("Desc", "Scan at the gate").put("Code", "fast_entry"))
                .put(JSONObject().put("Name", "Discounts").put("Desc", "Offers on rides").put("Code", "discount")))
            .put("Agreement", JSONObject().put("Title", "I have read and agree to 《Ride Code Service Agreement》").put("Url", "$host/agreement"))
            .put("RetainInfo", JSONObject().put("Title", "$host/retain").put("Data", JSONObject().put("TrafficId", id).toString())))
    }

    // Open the card: 12001 first, then the api code of the guided flow done (12004/12005 with the verify token).
    stub.register("/ccm/v1/toc/user/OpenNewCard") { request ->
        val req = body(request)
        val scene = request.query["scene"].orEmpty()
        val id = req.optString("TrafficId")
        if (id.isEmpty()) return@register fail("CM000400", "TrafficId empty")
        if (isOpen(id)) return@register ok().put("ResultCode", "SUCCESS").put("CardInfo", cardJson(id))
        val prefix = prefixOf(id)
        if (scene != "12001") {
            if (scene !in setOf("12002", "12003", "12004", "12005", "12006")) return@register fail("CM000400", "unknown api $scene")
            if ((scene == "12004" || scene == "12005") && req.optString("VerifyToken") != CcmActivateBackendState.verifyToken(id)) {
                return@register fail("CM000401", "verify token invalid")
            }
            return@register open(id)
        }
        when (prefix?.second) {
            null -> open(id)
            "FAIL" -> fail("CM000500", "system busy")
            "RULE_CID" -> ok().put("ResultCode", "RULE_CID").put("BlockNumber", "110***********1234")
            "RULE_PHONE" -> ok().put("ResultCode", "RULE_PHONE").put("BlockNumber", "138****0000")
            "RISK", "CREDIT_NO_ACCESS", "RULE_JRUID" -> ok().put("ResultCode", prefix.second)
            else -> {
                val verify = JSONObject().put("VerifyId", "pwd_$id").put("VerifyToken", CcmActivateBackendState.verifyToken(id))
                val page = { path: String -> JSONObject().put("Url", "$host/$path?traffic_id=$id") }
                val guide = when (prefix.second) {
                    "BIND_AND_VERIFY_PWD" -> JSONObject().put("BindCardInfo", page("bindcard")).put("VerifyInfo", verify)
                    "AUTH_AND_SET_PWD" -> JSONObject().put("AuthInfo", JSONObject().put("Schema", "$host/auth?traffic_id=$id"))
                    "LIVE_AND_SET_PWD" -> JSONObject().put("SetPwdInfo", page("setpwd"))
                    "BIND_AND_SET_PWD" -> JSONObject().put("BindCardInfo", page("bindcard_setpwd"))
                    else -> JSONObject().put("VerifyInfo", verify)
                }
                ok().put("ResultCode", prefix.second).put("MemberGuideInfo", guide)
            }
        }
    }
}
