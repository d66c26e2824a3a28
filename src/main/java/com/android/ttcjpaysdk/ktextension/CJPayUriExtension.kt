/*
 * Adds url helpers to nullable strings, built on android.net.Uri. Every helper parses through the
 * one private toUri, which turns null, empty or unparseable text into null, so the readers return
 * null instead of throwing.
 */
package com.android.ttcjpaysdk.ktextension

import android.net.Uri

/**
 * Null and empty text give null without calling Uri.parse.
 */
private fun String?.toUri(): Uri? = try {
    if (isNullOrEmpty()) null else Uri.parse(this)
} catch (e: Exception) {
    null
}

/** The host of this url, or null. */
fun String?.host(): String? = toUri()?.host

/** The path of this url, or null. */
fun String?.path(): String? = toUri()?.path

/**
 * Gives the first value of [key], or null when the key is absent or the url cannot be read.
 */
fun String?.getQueryParameter(key: String): String? = try {
    toUri()?.getQueryParameter(key)
} catch (e: Exception) {
    // opaque uris (mailto:...) have no query
    null
}

/**
 * This url with [params] added as query parameters; a null value is skipped. With [replace], a
 * parameter already in the url under the same name is dropped first, so the new value is the only
 * one; otherwise it is added beside it. An empty url stays as it is.
 */
fun String.appendQueryParameter(params: Map<String, String?>, replace: Boolean = false): String {
    // An empty or unparseable string comes back unchanged.
    val uri = toUri() ?: return this
    val builder = uri.buildUpon()
    if (replace) {
        // clearQuery drops every old parameter; the loop then puts back the names not in params,
        // with all their values. For example, "a?x=1&y=2" with replace and x=3 becomes
        // "a?y=2&x=3".
        builder.clearQuery()
        uri.queryParameterNames.filter { it !in params.keys }.forEach { name ->
            uri.getQueryParameters(name).forEach { builder.appendQueryParameter(name, it) }
        }
    }
    // New parameters come after the kept ones, in the map's iteration order.
    params.forEach { (k, v) -> if (v != null) builder.appendQueryParameter(k, v) }
    return builder.build().toString()
}

/**
 * Pairs are added beside existing parameters and never replace them; a key repeated in the pairs
 * keeps only its last value, because of toMap.
 */
fun String.appendQueryParameter(vararg params: Pair<String, String?>): String = appendQueryParameter(params.toMap())

/** Same, with the parameters from [genParams]. */
fun String.appendQueryParameter(replace: Boolean, genParams: () -> Map<String, String?>): String =
    appendQueryParameter(genParams(), replace)
