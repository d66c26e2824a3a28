package com.bytedance.ttcjpaysdk.code.skm.payer.bean

import com.bytedance.ttcjpaysdk.code.common.network.BaseRespBean

/** The order created for paying a scanned payee code. */
class CJSkmPayerOrderCreateResult : BaseRespBean()
