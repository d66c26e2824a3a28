/*
 * Request carrying an index to extend a code's validity.
 */
package com.bytedance.ttcjpaysdk.code.fkm.model.req

import com.google.gson.annotations.SerializedName

// 延长码有效性接口请求
internal class ValidateExtendIndexReqBean(
    @SerializedName("index")
    var index: String
) : FkmEncryptedBaseReqBean() {
    /**
     * The index is the only field listed for encryption.
     */
    override fun getEncryptedFieldNames(): List<String> {
        return listOf("index")
    }
}
