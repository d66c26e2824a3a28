package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req

/** The latest trade confirm: when, from where (stack trace), and with what params, for the repeat check. */
class CJUnifyPayTradeConfirmRecord(val time: Long, val stackTrace: String, val requestParams: String?)
