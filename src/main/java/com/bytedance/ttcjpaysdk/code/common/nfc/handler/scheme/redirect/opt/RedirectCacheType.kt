/*
 * Lists the two sources of a redirect's target, each with its lowercase string value.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.opt

/** Where a redirect's target came from: a cached verify answer or a fresh request. */
enum class RedirectCacheType(val type: String) {
    NO_CACHE("no_cache"),
    CACHE("cache")
}
