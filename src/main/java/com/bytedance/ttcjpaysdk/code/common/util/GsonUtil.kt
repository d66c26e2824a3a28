/*
 * Wraps one shared Gson instance so that every parse fails soft: null or empty input and any Gson
 * exception all give null, never a throw.
 */
package com.bytedance.ttcjpaysdk.code.common.util

import com.google.gson.Gson
import java.lang.reflect.Type

/** JSON to and from the code modules' beans (Gson, field names from @SerializedName). Bad JSON gives null. */
object GsonUtil {
    private val gson = Gson()

    /**
     * Null stands both for no data and for bad data; the two are not told apart.
     */
    @JvmStatic
    fun <T> fromJson(json: String?, cls: Class<T>): T? =
        if (json.isNullOrEmpty()) null else runCatching { gson.fromJson(json, cls) }.getOrNull()

    @JvmStatic
    fun <T> fromJsonByType(json: String?, type: Type): T? =
        if (json.isNullOrEmpty()) null else runCatching { gson.fromJson<T>(json, type) }.getOrNull()

    /** [fromJson] with the class first. */
    @JvmStatic
    fun <T> LIZ(cls: Class<T>, json: String?): T? = fromJson(json, cls)

    /**
     * A null object is written as the JSON literal "null".
     */
    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)
}
