/*
 * Data holders for a code's payment status: the Gson-parsed model, where the status came from, and
 * an item that pairs both with the code value.
 */
package com.bytedance.ttcjpaysdk.code.fkm.model

import com.google.gson.annotations.SerializedName

/** A pay status of a code, as polled or pushed: the status, the order and its amount (cents). */
class PayStatusModel {
    @SerializedName("pay_status")
    var payStatus: String? = null

    @SerializedName("trade_no")
    var tradeNo: String? = null

    /**
     * Stays 0 when the answer has no amount, which cannot be told apart from a zero amount.
     */
    @SerializedName("amount")
    var amount: Long = 0

    override fun toString(): String = "PayStatusModel(payStatus=$payStatus, tradeNo=$tradeNo, amount=$amount)"
}

/** Where a pay status came from. */
enum class FkmPayStatusFrom {
    POLLING,
    MSG_PUSH
}

/** One pay status of the code [codeValue]. */
data class PayStatusItem(
    val codeValue: String,
    val payStatusModel: PayStatusModel,
    val fromType: FkmPayStatusFrom
)
