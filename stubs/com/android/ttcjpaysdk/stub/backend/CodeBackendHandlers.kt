/*
 * Stands in for the pay-code gateway (codecore.*: NFC token check, pay-code apply, NFC code bind and
 * pay status, payee code, security-lock switch) inside CJPayBackendStub. Answers are computed from the
 * request and from CodeBackendState: the codes and tokens it issued, the code instance's status, the
 * lock type per user. A request without a user (uid) answers "not logged in" (CC200002).
 */
package com.android.ttcjpaysdk.stub.backend

import org.json.JSONObject
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

/** What the code gateway knows. */
object CodeBackendState {
    /** uid -> status of the user's pay-code instance ("VALID" when absent, e.g. "KICK_ACTIVATE"). */
    val codeStatus = ConcurrentHashMap<String, String>()

    /** Whether online codes can be issued now (false: the online apply answers a server error). */
    @Volatile
    var onlineAvailable = true

    /** Pay codes issued -> their uid. */
    val issuedCodes = ConcurrentHashMap<String, String>()

    /** NFC tokens checked by validate -> the device (tid). */
    val validatedTokens = ConcurrentHashMap<String, String>()

    /** Bound code -> its pay status ("PAYING" when bound; the device's charge then succeeds). */
    val payStatus = ConcurrentHashMap<String, String>()

    /** Bound code -> the device (tid) it was bound to. */
    val boundDevices = ConcurrentHashMap<String, String>()

    /** Amount (cents) an NFC device charges, by tid; 100 when absent. */
    val deviceAmounts = ConcurrentHashMap<String, Long>()

    /** uid -> lock type ("CLOSED" when absent). */
    val lockTypes = ConcurrentHashMap<String, String>()

    /** uid -> payee name. */
    val payeeNames = ConcurrentHashMap<String, String>()

    fun reset() {
        codeStatus.clear(); issuedCodes.clear(); validatedTokens.clear(); payStatus.clear(); boundDevices.clear()
        deviceAmounts.clear(); lockTypes.clear(); payeeNames.clear(); onlineAvailable = true
    }

    fun hash(text: String): String = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** An 18-digit pay code for [uid], different on each call. */
    fun newPayCode(uid: String, salt: String): String {
        val digits = hash("$uid|$salt|${System.nanoTime()}").filter { it.isDigit() }.padEnd(16, '0').take(16)
        return ("28$digits").also { issuedCodes[it] = uid }
    }
}

internal fun registerCodeHandlers(stub: CJPayBackendStub) {
    fun answer(code: String, msg: String = if (code == "CC000000") "success" else "fail") = JSONObject().put("code", code).put("msg", msg)
    fun uid(request: CJPayBackendStub.Request) = request.bizContent.optString("uid")
    val noLogin = { answer("CC200002", "not logged in") }

    // NFC tag token: a token and the device id lead to the NFC pay page with a code issued for the user.
    stub.register("codecore.v1.validate") { request ->
        val biz = request.bizContent
        val token = biz.optString("token")
        val tid = biz.optString("tid")
        when {
            uid(request).isEmpty() -> noLogin()
            token.isEmpty() || tid.isEmpty() -> answer("CC300001", "unknown device")
            else -> {
                CodeBackendState.validatedTokens[token] = tid
                val code = CodeBackendState.newPayCode(uid(request), token)
                answer("CC000000").put("schema", "sslocal://codepay/nfc_pay?code=$code&token=$token")
            }
        }
    }

    // Pay-code apply, online (a code value) or offline (the seed data the app makes codes from).
    stub.register("codecore.v1.apply_payment_code_value") { request ->
        val uid = uid(request)
        val type = request.bizContent.optString("code_type")
        val status = CodeBackendState.codeStatus[uid] ?: "VALID"
        when {
            uid.isEmpty() -> noLogin()
            type != "OnlinePayMoneyCode" && type != "OtpPayMoneyCode" -> answer("CC300003", "unknown code_type $type")
            status != "VALID" -> answer("CC000000").put("status", status)
            type == "OnlinePayMoneyCode" && !CodeBackendState.onlineAvailable -> answer("CC300001", "online code unavailable")
            type == "OnlinePayMoneyCode" -> answer("CC000000").put("status", status)
                .put("online_code_value", CodeBackendState.newPayCode(uid, "online"))
            else -> {
                val seed = CodeBackendState.hash("seed|$uid").take(40)
                val index = CodeBackendState.hash("index|$uid").filter { it.isDigit() }.padEnd(10, '0').take(10)
                val data = JSONObject().put("seed", seed).put("prefix", "28").put("user_index", index)
                    .put("expire_time", System.currentTimeMillis() + 24 * 3600 * 1000L).put("interval", 60)
                answer("CC000000").put("status", status).put("offline_code_value", data.toString())
            }
        }
    }

    // NFC bind: a code this gateway issued, to a token it validated.
    stub.register("codecore.v1.nfc_bind_code") { request ->
        val biz = request.bizContent
        val code = biz.optString("code_value")
        val token = biz.optString("token")
        when {
            uid(request).isEmpty() -> noLogin()
            CodeBackendState.issuedCodes[code] != uid(request) -> answer("CC400001", "code invalid")
            !CodeBackendState.validatedTokens.containsKey(token) -> answer("CC300001", "token not validated")
            else -> {
                CodeBackendState.payStatus[code] = "PAYING"
                CodeBackendState.boundDevices[code] = CodeBackendState.validatedTokens[token].orEmpty()
                answer("CC000000")
            }
        }
    }

    // Pay status of a code: INIT until bound; a bound code is charged by its device, so PAYING turns SUCCEED.
    stub.register("codecore.v1.query_pay_status") { request ->
        val code = request.bizContent.optString("code_value")
        if (uid(request).isEmpty()) return@register noLogin()
        val status = CodeBackendState.payStatus[code] ?: "INIT"
        if (status == "PAYING") CodeBackendState.payStatus[code] = "SUCCEED"
        val amount = CodeBackendState.deviceAmounts[CodeBackendState.boundDevices[code].orEmpty()] ?: 100L
        answer("CC000000").put("code_value", code).put("pay_status", status)
            .put("trade_no", "T" + CodeBackendState.hash(code).take(12)).put("amount", amount)
    }

    // The user's payee code: the URL its QR code carries.
    stub.register("codecore.v1.payee_code") { request ->
        val uid = uid(request)
        if (uid.isEmpty()) return@register noLogin()
        val id = CodeBackendState.hash("payee|$uid").take(16)
        answer("CC000000").put("code_url", "https://qr.pay.example/skm/$id").put("code_token", id)
            .put("payee_name", CodeBackendState.payeeNames[uid] ?: "user ${uid.takeLast(4)}")
    }

    // Security-lock switch: LOCK or CLOSED any time; BIO only on top of an open lock.
    stub.register("codecore.v1.security_lock_switch") { request ->
        val uid = uid(request)
        val target = request.bizContent.optString("lock_type")
        val current = CodeBackendState.lockTypes[uid] ?: "CLOSED"
        when {
            uid.isEmpty() -> noLogin()
            target !in setOf("LOCK", "BIO", "CLOSED") -> answer("CC300003", "unknown lock_type $target")
            target == "BIO" && current == "CLOSED" -> answer("CC300004", "security lock not open")
            else -> {
                CodeBackendState.lockTypes[uid] = target
                answer("CC000000").put("lock_type", target)
            }
        }
    }
}
