package com.bytedance.ttcjpaysdk.code.skm.payee.bean.req

/** Asks the server to validate a payee code token. */
class CJSkmPayeeCodeValidateReqBean(val codeToken: String)
