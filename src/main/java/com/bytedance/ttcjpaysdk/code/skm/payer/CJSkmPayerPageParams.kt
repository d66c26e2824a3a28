package com.bytedance.ttcjpaysdk.code.skm.payer

/** The payer page's entry parameters: the scanned code and the entry it came from. */
class CJSkmPayerPageParams(val codeUrl: String, val source: String)
