package com.bytedance.ttcjpaysdk.code.skm.payee.bean

import com.bytedance.ttcjpaysdk.code.common.network.BaseRespBean

/** The server's answer to a payee-code validation. */
class CJSkmPayeeValidateCodeResult : BaseRespBean()
