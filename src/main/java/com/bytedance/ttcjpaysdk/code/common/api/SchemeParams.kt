package com.bytedance.ttcjpaysdk.code.common.api

/** A scheme to open, as a route's parameter. */
data class SchemeParams(val schemeUrl: String)
