package com.bytedance.ttcjpaysdk.code.skm.payer.bean.req

/** Creates an order paying [amount] (in cents) to the scanned payee code. */
class CJSkmPayerOrderCreateReqBean(val codeUrl: String, val amount: Long)
