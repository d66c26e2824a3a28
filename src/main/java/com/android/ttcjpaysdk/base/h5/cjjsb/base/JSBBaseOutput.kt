/*
 * Builds the JSON a bridge caller receives: toJson reflects the subclass's instance fields into an
 * object. Every success or failure variant ends in send, which wraps code, msg and data and passes
 * them to receiver. Each completion sends anew while a receiver is set.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb.base

import org.json.JSONObject
import java.lang.reflect.Modifier

/**
 * Answer of an old-style bridge method. A subclass's fields are the answer's data; completing it
 * sends the caller {"code": 1 (success) or 0 (failure), "msg", "data"}. The completion is spelled
 * several ways by the methods; they all end in [send].
 */
open class JSBBaseOutput {

    /** Where the answer goes; set by the dispatch. An output not tied to a call answers nobody. */
    internal var receiver: ((JSONObject) -> Unit)? = null

    /** The subclass fields (up to this class) as JSON. */
    open fun toJson(): JSONObject {
        val json = JSONObject()
        var clazz: Class<*>? = javaClass
        // Walks from the runtime class up to, but not including, this class, child first. If a
        // child and its parent declare the same field name, the parent's value is put last and
        // wins.
        while (clazz != null && clazz != JSBBaseOutput::class.java) {
            clazz.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }.forEach {
                it.isAccessible = true
                // wrap turns maps, collections and arrays into JSON and gives null for what it
                // cannot wrap. Such values and null fields both become JSON null, so every field's
                // key is present.
                json.put(it.name, JSONObject.wrap(it.get(this)) ?: JSONObject.NULL)
            }
            clazz = clazz.superclass
        }
        return json
    }

    fun onSuccess() = onSuccess(toJson())

    fun onSuccess(data: JSONObject) = send(CODE_SUCCESS, "success", data)

    @JvmOverloads
    fun onFailure(msg: String = "") = send(CODE_FAIL, msg, toJson())

    @JvmOverloads
    fun fail(msg: String = "") = onFailure(msg)

    fun onFail() = onFailure()

    fun onFailed() = onFailure()

    /** A failure the method could not handle; [data] defaults to the output's fields. */
    fun onFatal(msg: String, data: JSONObject?) = send(CODE_FAIL, msg, data ?: toJson())

    private fun send(code: Int, msg: String, data: JSONObject) {
        receiver?.invoke(JSONObject().put("code", code).put("msg", msg).put("data", data))
    }

    companion object {
        const val CODE_SUCCESS = 1
        const val CODE_FAIL = 0
    }
}

/** Output of a method whose answer is only what it passes to onSuccess(JSONObject). */
class NothingOutput : JSBBaseOutput()
