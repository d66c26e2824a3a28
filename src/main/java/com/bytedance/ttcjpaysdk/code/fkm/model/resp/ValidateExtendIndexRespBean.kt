package com.bytedance.ttcjpaysdk.code.fkm.model.resp

import com.google.gson.annotations.SerializedName

/**
 * 延长码有效性接口响应
 */
internal data class ValidateExtendIndexRespBean(
    // 是否 IP index 变更
    @SerializedName("index_change")
    var indexChange: Boolean = false,

    // 查询码实例的有效性，返回 Enum ：
    // * 1.VALID //没有使用中的码实例
    // * 2.OPEN
    // * 3.ACTIVATE
    // * 4.KICK_ACTIVATE //用户顶号
    // * 5.UNKNOWN
    @SerializedName("valid_status")
    var validStatus: String? = null,

    // ！！当 index_change 为 true 时，返回新的码值以供离线码使用
    @SerializedName("offline_code_value")
    var offlineCodeValue: String? = null
) : FkmBaseRespBean()
