/*
 * Request body reporting an in-use code value together with a risk-strategy ID.
 */
package com.bytedance.ttcjpaysdk.code.fkm.model.req

import com.google.gson.annotations.SerializedName

// 丢码请求
class InvalidCodeValueReqBean(
    // 本地数据库的在用码值
    @SerializedName("code_value")
    var codeValue: String,
    @SerializedName("report_risk_type")
    var reportRiskType: Int// 风控策略ID
) : FkmEncryptedBaseReqBean() {
    /**
     * Only code_value is listed for encryption; report_risk_type is sent as listed here without
     * it.
     */
    override fun getEncryptedFieldNames(): List<String> {
        return listOf("code_value")
    }
}
