package com.bytedance.ttcjpaysdk.code.skm.payee.bean.req

/** Asks for a dynamic (one-time) payee code. */
class CJSkmPayeeDynamicCodeReqBean(val uid: String)
