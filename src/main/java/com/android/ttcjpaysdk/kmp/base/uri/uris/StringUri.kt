package com.android.ttcjpaysdk.kmp.base.uri.uris

import android.net.Uri

/** A schema or URL string read as a URI. */
class StringUri(private val uri: String) {
    /** The decoded value of query parameter [name]; null when absent or the string is no hierarchical URI. */
    fun getQueryParameter(name: String): String? = runCatching { Uri.parse(uri).getQueryParameter(name) }.getOrNull()
}
