/*
 * Routes a named bridge call from a page to one of two kinds of method, and answers through the
 * callback. call first asks every registered block, then looks up an old-style method by name,
 * creating and caching one instance per name. Otherwise it hands the call to XBridge. Old-style
 * methods run through runMethod, which reflects on their generic input and output types, fills the
 * input from the JSON params by field name and wires the output to the callback. The three maps
 * are concurrent, so registration and calls may overlap.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb

import android.content.Context
import com.android.ttcjpaysdk.base.h5.cjjsb.base.AbsJSBMethod
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.h5.cjjsb.biz.ICJTripBizJsb
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import com.bytedance.caijing.sdk.infra.base.api.container.openplatform.ICJBidJSBBlock
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.ies.xbridge.JSONXReadableMap
import com.bytedance.ies.xbridge.XBridge
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's bridge dispatch: a page calls a method by name with JSON params; the answer
 * {"code", "msg", "data"} goes back through the callback, code 1 for success. Old-style methods
 * (AbsJSBMethod) are registered here by class, XBridge methods in XBridge; both pass the blocks.
 */
object CJJSBDispatcher {
    private const val TAG = "CJJSBDispatcher"
    /**
     * The codes this dispatcher answers with itself; each such answer carries an empty data
     * object.
     */
    const val CODE_FAIL = 0
    const val CODE_BLOCKED = -1
    const val CODE_NO_METHOD = -2

    private val methodClasses = ConcurrentHashMap<String, Class<out AbsJSBMethod<*, *>>>()
    /**
     * One instance per name, made on the first call and reused. register drops it, so a
     * re-registered name gets a fresh instance of the new class.
     */
    private val methods = ConcurrentHashMap<String, AbsJSBMethod<*, *>>()
    /**
     * Keyed by the block's class, so a second block of the same class replaces the first.
     */
    private val blocks = ConcurrentHashMap<Class<*>, ICJBidJSBBlock>()

    @JvmStatic
    fun register(name: String, clazz: Class<out AbsJSBMethod<*, *>>) {
        methodClasses[name] = clazz
        methods.remove(name)
    }

    /** Registers the methods of one business under their bridge names. */
    @JvmStatic
    fun registerBiz(biz: ICJTripBizJsb) {
        biz.jsbMap.forEach { (name, clazz) -> register(name, clazz) }
    }

    /** Adds a gate every call passes; one per gate class (a later one replaces it). */
    @JvmStatic
    fun registerBlock(block: ICJBidJSBBlock) {
        blocks[block.javaClass] = block
    }

    /**
     * Calls [name] for the page at [url]. [provider] is the page's context; [dependencies] are
     * further objects of the caller that methods read by class (container context, module view).
     */
    @JvmStatic
    @JvmOverloads
    fun call(
        context: Context,
        name: String,
        params: JSONObject,
        provider: ICJContextProvider? = null,
        url: String = "",
        dependencies: Map<Class<*>, Any> = emptyMap(),
        callback: (JSONObject) -> Unit
    ) {
        // A call is blocked only when a block's result says so and its shouldBlock agrees. The
        // first such block answers -1 and ends the call.
        blocks.values.forEach { block ->
            val result = block.isBlock(name, url, provider)
            if (result.isBlock && block.shouldBlock(name, url, provider)) {
                CJLogger.i(TAG, "$name blocked: ${result.msg}")
                callback(answer(CODE_BLOCKED, result.msg))
                return
            }
        }
        // Old-style methods win over XBridge methods of the same name. The class needs a
        // no-argument constructor, which may be private.
        val method = methodClasses[name]?.let { clazz ->
            methods.getOrPut(name) { clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance() }
        }
        if (method != null) {
            runMethod(method, context, params, provider, dependencies, callback)
            return
        }
        // For XBridge lookups, the first of context, provider and the dependency values that is an
        // instance of the requested class is given. If none is, the dependency stored under that
        // exact key is used.
        val contextOf: (Class<*>) -> Any? = { clazz ->
            listOf(context, provider, *dependencies.values.toTypedArray()).firstOrNull { clazz.isInstance(it) }
                ?: dependencies[clazz]
        }
        val found = XBridge.handle(name, JSONXReadableMap(params), contextOf, XBridgePlatformType.WEB,
            XBridgeMethod.Callback { callback(JSONObject(it)) })
        // XBridge reports whether it had the method; only when it had none does this answer -2.
        if (!found) {
            CJLogger.i(TAG, "$name not registered")
            callback(answer(CODE_NO_METHOD, "method not found: $name"))
        }
    }

    private fun runMethod(
        method: AbsJSBMethod<*, *>,
        context: Context,
        params: JSONObject,
        provider: ICJContextProvider?,
        dependencies: Map<Class<*>, Any>,
        callback: (JSONObject) -> Unit
    ) {
        try {
            val (inputClass, outputClass) = typeArguments(method.javaClass)
            val input = fillInput(newInstance(inputClass) as IJSBParams, params)
            // The output carries the callback, so the method answers through it, possibly later.
            val output = (newInstance(outputClass) as JSBBaseOutput).apply { receiver = callback }
            // A copy, so adding the provider leaves the caller's map unchanged.
            val deps = HashMap<Class<*>, Any>(dependencies)
            provider?.let { deps[ICJContextProvider::class.java] = it }
            method.bind(params, output, deps)
            CJLogger.i(TAG, "invoke ${method.name}, params: ${method.inputToMap(input) ?: params}")
            method.realHandle(context, input, output)
        } catch (t: Throwable) {
            CJLogger.e(TAG, "${method.name} failed", t)
            callback(answer(CODE_FAIL, "exception: $t"))
        }
    }

    private fun answer(code: Int, msg: String) = JSONObject().put("code", code).put("msg", msg).put("data", JSONObject())

    /** The I and O that the method's class gives AbsJSBMethod. */
    private fun typeArguments(clazz: Class<*>): Pair<Class<*>, Class<*>> {
        // Walks up from the method's class until it finds the superclass written as
        // AbsJSBMethod<I, O>. A generic argument such as List<String> is reduced to its raw class.
        var current: Class<*> = clazz
        while (true) {
            val type = current.genericSuperclass
            if (type is ParameterizedType && type.rawType == AbsJSBMethod::class.java) {
                val args = type.actualTypeArguments.map { (if (it is ParameterizedType) it.rawType else it) as Class<*> }
                return args[0] to args[1]
            }
            current = current.superclass
        }
    }

    private fun newInstance(clazz: Class<*>): Any = clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()

    /** Sets each field of [input] whose name is a key of [json], converted to the field's type. */
    private fun fillInput(input: IJSBParams, json: JSONObject): IJSBParams {
        var clazz: Class<*>? = input.javaClass
        while (clazz != null && clazz != Any::class.java) {
            for (field in clazz.declaredFields) {
                // Skips static and synthetic fields, and any key that is missing or null in the
                // JSON, so those fields keep their defaults.
                if (Modifier.isStatic(field.modifiers) || field.isSynthetic || json.isNull(field.name)) continue
                val key = field.name
                // The opt getters coerce, e.g. {"amount":"12"} sets an Int field to 12, while a
                // non-numeric string gives 0. Any other field type is set only when the raw JSON
                // value is already an instance of it.
                val value: Any? = when (field.type) {
                    String::class.java -> json.optString(key)
                    Int::class.javaPrimitiveType, Int::class.javaObjectType -> json.optInt(key)
                    Long::class.javaPrimitiveType, Long::class.javaObjectType -> json.optLong(key)
                    Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> json.optBoolean(key)
                    Double::class.javaPrimitiveType, Double::class.javaObjectType -> json.optDouble(key)
                    // A JSON object or array sent as a string is parsed, e.g. "{\"a\":1}". An
                    // unparsable string leaves the field untouched.
                    JSONObject::class.java -> json.optJSONObject(key) ?: runCatching { JSONObject(json.optString(key)) }.getOrNull()
                    JSONArray::class.java -> json.optJSONArray(key) ?: runCatching { JSONArray(json.optString(key)) }.getOrNull()
                    else -> json.opt(key).takeIf { field.type.isInstance(it) }
                }
                if (value != null) {
                    field.isAccessible = true
                    field.set(input, value)
                }
            }
            // Superclass fields are filled too, up to but not including Any.
            clazz = clazz.superclass
        }
        return input
    }
}
