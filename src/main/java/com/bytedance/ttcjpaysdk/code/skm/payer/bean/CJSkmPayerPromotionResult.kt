package com.bytedance.ttcjpaysdk.code.skm.payer.bean

import com.bytedance.ttcjpaysdk.code.common.network.BaseRespBean

/** The promotion the payer page shows. */
class CJSkmPayerPromotionResult : BaseRespBean()
