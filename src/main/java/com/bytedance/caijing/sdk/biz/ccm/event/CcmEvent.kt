/*
 * Every public method here builds one parameter map and ends in onEvent, which passes it to
 * CJReporter.reportBizEvent with a null first argument, so changing onEvent changes every event at
 * once. Booleans always go out as the strings "1" and "0" through formatBoolean. Maps from mapOf
 * keep their written key order and may carry null values, which are passed on unchanged. Two
 * methods share C_ridecode_first_page_all_imp: trackQueryFail always sends is_success "0", while
 * reportRideCodeFrontPage derives it from whether errorCode is empty.
 */
package com.bytedance.caijing.sdk.biz.ccm.event

import com.bytedance.caijing.sdk.infra.base.event.CJReporter

/**
 * The ride-code pages' events ("C_ridecode_*"), sent through the SDK's reporter. Each named
 * method sends one event with the parameters its name and arguments say.
 */
object CcmEvent {
    /** The scene code the ride-code pages report as their scene id. */
    const val SCENE_ID = "ccm"

    /**
     * Retain-dialog scenes. Report scene rather than the constant name, since ACTIVATE_PAGE sends
     * "OPEN_PAGE".
     */
    enum class RetainDialogSceneType(val scene: String) {
        ENTRY_PAGE("ENTRY_PAGE"),
        ACTIVATE_PAGE("OPEN_PAGE"),
    }

    /**
     * Static accessor for Java callers; it always returns SCENE_ID.
     */
    @JvmStatic
    fun getSceneId(): String = SCENE_ID

    /**
     * true gives "1" and false gives "0", the form every boolean parameter of these events takes.
     */
    @JvmStatic
    fun formatBoolean(value: Boolean): String = if (value) "1" else "0"

    /**
     * The single path to the reporter; the sendEvent, logEvent and report aliases below call it
     * without changes.
     */
    @JvmStatic
    fun onEvent(event: String, params: Map<String, Any?>?) {
        CJReporter.reportBizEvent(null, event, params)
    }

    /**
     * Alias of onEvent. sendEvent and report also have longer overloads, and Kotlin picks among
     * them by the argument list.
     */
    @JvmStatic
    fun sendEvent(event: String, params: Map<String, Any?>?) = onEvent(event, params)

    /**
     * Another alias with exactly the effect of onEvent.
     */
    @JvmStatic
    fun logEvent(event: String, params: Map<String, Any?>?) = onEvent(event, params)

    /**
     * Two-argument report; the longer overloads below build their own maps and fixed event names.
     */
    @JvmStatic
    fun report(event: String, params: Map<String, Any?>?) = onEvent(event, params)

    /** An error card's event: the host's event name with the traffic, card status and the page's common parameters. */
    @JvmStatic
    fun sendEvent(event: String, trafficId: String, cardStatus: Any?, commonParams: Map<String, Any?>?) =
        onEvent(event, LinkedHashMap<String, Any?>(commonParams.orEmpty()).apply {
            // commonParams is copied first, so the caller's map is left untouched and these two
            // keys replace any same keys in it; a null commonParams leaves only traffic_id and
            // status.
            put("traffic_id", trafficId)
            // The card status is sent as given, of any type.
            put("status", cardStatus)
        })

    /** The entry/exit result page pushed by TripActionNotify: shown or not, how, and the push timing. */
    @JvmStatic
    @JvmOverloads
    fun report(
        source: String, trafficId: String, actionId: String, isShow: Boolean, showType: Int,
        scanTime: Long, pushStartTime: Long, pushEndTime: Long, pageStartTime: Long = 0L
    ) = onEvent("C_ridecode_trip_action_page_result", mapOf(
        "source" to source, "traffic_id" to trafficId, "action_id" to actionId,
        "is_show" to formatBoolean(isShow), "show_type" to showType, "scan_time" to scanTime,
        "push_start_time" to pushStartTime, "push_end_time" to pushEndTime, "page_start_time" to pageStartTime
    ))

    /** The "complete later" choice of the station re-registration hint. */
    @JvmStatic
    fun report(
        cityCode: String?, trafficId: String, eventLevel: Int, sessionId: String?,
        originType: Int, regId: String?, content: String
    ) = onEvent("C_ridecode_first_page_reg_later_click", mapOf(
        "city_code" to cityCode, "traffic_id" to trafficId, "event_level" to eventLevel, "session_id" to sessionId,
        "origin_type" to originType, "reg_id" to regId, "content" to content
    ))

    /**
     * One tap on a home-page button, told apart by button_name; status is passed as given.
     */
    @JvmStatic
    fun reportHomeButtonClick(source: String, trafficId: String, status: Any?, pageFrom: String, buttonName: String) =
        onEvent("C_ridecode_first_page_click", mapOf(
            "source" to source, "traffic_id" to trafficId, "status" to status, "page_from" to pageFrom, "button_name" to buttonName
        ))

    /**
     * A card's exposure, keyed by traffic and its position string.
     */
    @JvmStatic
    fun reportCardExposure(trafficId: String, position: String) =
        onEvent("C_ridecode_lynx_card_imp", mapOf("traffic_id" to trafficId, "position" to position))

    /**
     * handled is sent under is_handled as "1" or "0".
     */
    @JvmStatic
    fun reportPushOperation(opCode: String, handled: Boolean) =
        onEvent("C_ridecode_push_operation", mapOf("op_code" to opCode, "is_handled" to formatBoolean(handled)))

    /**
     * currentPageType is sent under status, the key the other home-page events use, and the click
     * under click_content.
     */
    @JvmStatic
    fun trackCityChange(source: String, trafficId: String, currentPageType: Any?, pageFrom: String, clickContent: String) =
        onEvent("C_ridecode_first_page_changecity_click", mapOf(
            "source" to source, "traffic_id" to trafficId, "status" to currentPageType, "page_from" to pageFrom,
            "click_content" to clickContent
        ))

    /**
     * from is sent as source; newCity may be null and then goes out as a null value.
     */
    @JvmStatic
    fun trackRecommendCityShow(from: String, trafficId: String, status: Any?, pageFrom: String, newCity: String?) =
        onEvent("C_ridecode_first_page_changecity_pop_imp", mapOf(
            "source" to from, "traffic_id" to trafficId, "status" to status, "page_from" to pageFrom, "new_city" to newCity
        ))

    /**
     * from is mapped to source here too; regTime may be null.
     */
    @JvmStatic
    fun trackRegClick(from: String, trafficId: String, status: Any?, pageFrom: String, closeType: Int, regTime: Long?, description: String) =
        onEvent("C_ridecode_first_page_reg_click", mapOf(
            "source" to from, "traffic_id" to trafficId, "status" to status, "page_from" to pageFrom,
            "close_type" to closeType, "reg_time" to regTime, "description" to description
        ))

    /**
     * Both return-dialog events share one name: button_name "stay" marks this one, and it carries
     * no close_scene.
     */
    @JvmStatic
    fun trackReturnDialogStayClick(scene: String, trafficId: String, pageFrom: String) =
        onEvent("C_ridecode_return_pop_click", mapOf(
            "scene" to scene, "traffic_id" to trafficId, "page_from" to pageFrom, "button_name" to "stay"
        ))

    /**
     * button_name "close"; only this variant carries close_scene.
     */
    @JvmStatic
    fun trackReturnDialogCloseClick(scene: String, closeScene: String, trafficId: String, pageFrom: String) =
        onEvent("C_ridecode_return_pop_click", mapOf(
            "scene" to scene, "close_scene" to closeScene, "traffic_id" to trafficId, "page_from" to pageFrom, "button_name" to "close"
        ))

    /**
     * A tap on the card itself, with the same four keys as the other home-page clicks.
     */
    @JvmStatic
    fun logCardClick(source: String, trafficId: String, status: Any?, pageFrom: String) =
        onEvent("C_ridecode_first_page_card_click", mapOf(
            "source" to source, "traffic_id" to trafficId, "status" to status, "page_from" to pageFrom
        ))

    /** A home-page entry query that failed while its traffic was shown, with the launch's timing. */
    @JvmStatic
    fun trackQueryFail(
        source: String, trafficId: String, status: Int, activityType: String, activityInfo: String,
        pageFrom: String, guideLogin: Boolean, showReason: String, errorCode: String, errorMsg: String,
        totalAmount: Long, discount: String, requestCount: Int, cacheTime: Long, failCount: Int,
        isFirst: Boolean, timeUse: Long
    ) = onEvent("C_ridecode_first_page_all_imp", mapOf(
        "source" to source, "traffic_id" to trafficId, "status" to status, "activity_type" to activityType,
        "activity_info" to activityInfo, "page_from" to pageFrom, "is_guide_login" to formatBoolean(guideLogin),
        "show_reason" to showReason, "error_code" to errorCode, "error_msg" to errorMsg, "total_amount" to totalAmount,
        "discount" to discount, "request_count" to requestCount, "cache_time" to cacheTime, "fail_count" to failCount,
        "is_first" to formatBoolean(isFirst), "time_use" to timeUse, "is_success" to "0"
    ))

    /** A status card was shown. */
    @JvmStatic
    fun reportCardEvent(
        source: String, trafficId: String, cardStatus: Int, pageFrom: String, cityName: String?, reason: String?,
        creditSignNeed: Int, timestamp: Long, statusCode: Int, isForeground: Boolean
    ) = onEvent("C_ridecode_first_page_imp", mapOf(
        "source" to source, "traffic_id" to trafficId, "status" to cardStatus, "page_from" to pageFrom,
        "city_name" to cityName, "show_reason" to reason, "credit_sign_need" to creditSignNeed,
        "timestamp" to timestamp, "status_code" to statusCode, "is_foreground" to formatBoolean(isForeground)
    ))

    /**
     * certType and certReason are sent as given, of any type.
     */
    @JvmStatic
    fun reportQrCodePageShown(source: String, trafficId: String, pageFrom: String, certType: Any?, certReason: Any?) =
        onEvent("C_ridecode_first_page_code_imp", mapOf(
            "source" to source, "traffic_id" to trafficId, "page_from" to pageFrom, "cert_type" to certType, "cert_reason" to certReason
        ))

    /** One ride-code generation, succeeded or not, with the cert it used and its timing. */
    @JvmStatic
    @JvmOverloads
    fun reportCodeGenerate(
        source: String, trafficId: String, pageFrom: String, scene: Any?, isSuccess: Boolean,
        certType: Any?, certReason: Any?, certSource: Any?, remainingCount: Int, certId: String?,
        protocol: String?, errorCode: String?, errorMsg: String?, certTimeUse: Long, launchTimeUse: Long,
        timeUseMap: Map<String, Any?>? = null
    ) = onEvent("C_ridecode_rd_generate_code", LinkedHashMap<String, Any?>().apply {
        // A LinkedHashMap keeps the keys in the order they are put here, with timeUseMap's keys
        // last.
        put("source", source); put("traffic_id", trafficId); put("page_from", pageFrom); put("scene", scene)
        // isSuccess goes out as "1" or "0"; cert_type and cert_reason are passed as given.
        put("is_success", formatBoolean(isSuccess)); put("cert_type", certType); put("cert_reason", certReason)
        // certId may be null and is then sent as a null value.
        put("cert_source", certSource); put("remaining_count", remainingCount); put("cert_id", certId)
        // errorCode and errorMsg may be null and then go out as null values.
        put("protocol", protocol); put("error_code", errorCode); put("error_msg", errorMsg)
        // time_use carries launchTimeUse, not certTimeUse, which has its own key.
        put("cert_time_use", certTimeUse); put("time_use", launchTimeUse)
        // putAll runs last, so a timeUseMap key that matches one above replaces it: {"time_use":
        // 5} overwrites launchTimeUse with 5.
        timeUseMap?.let { putAll(it) }
    })

    /** The main card's front page was shown (or its code failed), with the promotions and discounts on it. */
    @JvmStatic
    fun reportRideCodeFrontPage(
        source: String, trafficId: String, status: Int, activityType: String, activityInfo: String,
        pageFrom: String, isAloneMode: Boolean, scene: Any?, errorCode: String, errorMsg: String,
        totalAmount: Long, discount: String, requestCount: Int, failCount: Int, cacheTime: Long,
        isFirst: Boolean, timeUse: Long
    ) = onEvent("C_ridecode_first_page_all_imp", mapOf(
        "source" to source, "traffic_id" to trafficId, "status" to status, "activity_type" to activityType,
        "activity_info" to activityInfo, "page_from" to pageFrom, "is_alone" to formatBoolean(isAloneMode),
        "scene" to scene, "error_code" to errorCode, "error_msg" to errorMsg, "total_amount" to totalAmount,
        "discount" to discount, "request_count" to requestCount, "fail_count" to failCount, "cache_time" to cacheTime,
        "is_first" to formatBoolean(isFirst), "time_use" to timeUse,
        "is_success" to formatBoolean(errorCode.isEmpty())
    ))

    // The activation page's events.

    @JvmStatic
    fun agreementPopClick(source: String, trafficId: String, behavior: String) =
        onEvent("C_ridecode_open_page_agreement_pop_click", mapOf("source" to source, "traffic_id" to trafficId, "behavior" to behavior))

    /**
     * The unaccess pop-up's click, with uniqueId and unAccessType sent as given.
     */
    @JvmStatic
    fun unAccessPopClick(source: String, trafficId: String, pageFrom: String, uniqueId: String, unAccessType: String) =
        onEvent("C_ridecode_unaccess_pop_click", mapOf(
            "source" to source, "traffic_id" to trafficId, "page_from" to pageFrom, "unique_id" to uniqueId, "unaccess_type" to unAccessType
        ))

    /**
     * checked is sent under is_check as "1" or "0".
     */
    @JvmStatic
    fun logAgreementCheck(source: String, trafficId: String, checked: Boolean) =
        onEvent("C_ridecode_open_page_agreement_click", mapOf("source" to source, "traffic_id" to trafficId, "is_check" to formatBoolean(checked)))

    /**
     * isGuideLogin and succeed are sent as "1" or "0".
     */
    @JvmStatic
    fun logOpenPageResult(source: String, trafficId: String, pageFrom: String, isGuideLogin: Boolean, succeed: Boolean) =
        onEvent("C_ridecode_open_page_result", mapOf(
            "source" to source, "traffic_id" to trafficId, "page_from" to pageFrom,
            "is_guide_login" to formatBoolean(isGuideLogin), "is_success" to formatBoolean(succeed)
        ))

    /**
     * The outcome of one check on the activation page; isSuccess goes out as "1" or "0", and the
     * error strings as given.
     */
    @JvmStatic
    fun logCheck(source: String, trafficId: String, pageFrom: String, checkType: String, isSuccess: Boolean, errorCode: String, errorMsg: String) =
        onEvent("C_ridecode_open_check_result", mapOf(
            "source" to source, "traffic_id" to trafficId, "page_from" to pageFrom, "check_type" to checkType,
            "is_success" to formatBoolean(isSuccess), "error_code" to errorCode, "error_msg" to errorMsg
        ))

    /**
     * openWay is sent under open_way.
     */
    @JvmStatic
    fun logOpenRequest(source: String, trafficId: String, pageFrom: String, openWay: String) =
        onEvent("C_ridecode_open_request", mapOf("source" to source, "traffic_id" to trafficId, "page_from" to pageFrom, "open_way" to openWay))

    /**
     * scene is sent as given, next to the usual source, traffic and page keys.
     */
    @JvmStatic
    fun logDialog(source: String, trafficId: String, pageFrom: String, scene: String) =
        onEvent("C_ridecode_open_dialog_imp", mapOf("source" to source, "traffic_id" to trafficId, "page_from" to pageFrom, "scene" to scene))

    /**
     * guideLogin and isCache are sent as "1" or "0" under is_guide_login and is_cache.
     */
    @JvmStatic
    fun reportOpenPage(source: String, trafficId: String, pageFrom: String, guideLogin: Boolean, isCache: Boolean) =
        onEvent("C_ridecode_open_page_imp", mapOf(
            "source" to source, "traffic_id" to trafficId, "page_from" to pageFrom,
            "is_guide_login" to formatBoolean(guideLogin), "is_cache" to formatBoolean(isCache)
        ))
}
