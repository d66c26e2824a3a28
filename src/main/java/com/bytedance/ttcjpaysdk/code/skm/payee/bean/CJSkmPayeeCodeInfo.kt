package com.bytedance.ttcjpaysdk.code.skm.payee.bean

/** A scanned payee code as the payer page shows it. */
class CJSkmPayeeCodeInfo(val codeUrl: String, val payeeName: String?)
