/*
 * Holds the authorization query answer that the sign and deposit pages start from. AuthSnapShot
 * wraps a SignQueryInfo decoded with kotlinx.serialization, and the JSON keys are fixed by the
 * @SerialName values. Every field has a default, so a missing key decodes to an empty value and
 * does not fail.
 */
package com.android.ttcjpaysdk.kmp.sign.impl.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.math.BigDecimal

/** What the sign/deposit pages were opened with: the query answer of the authorization. */
data class AuthSnapShot(val queryInfo: SignQueryInfo?)

@Serializable
data class SignQueryInfo(
    @SerialName("title") val title: String = "",
    @SerialName("risk_fund") val riskFund: RiskFund? = null,
    @SerialName("service_merchant") val serviceMerchant: MerchantInfo? = null,
    @SerialName("merchants") val merchants: List<MerchantInfo> = emptyList(),
    @SerialName("voucher_text") val voucherText: String = "",
    @SerialName("button_text") val buttonText: String = "",
)

/** The deposit to pay, in fen. */
@Serializable
data class RiskFund(@SerialName("amount") val amount: Long = 0) {
    /** The amount in yuan with two decimals, e.g. 1050 -> "10.50". */
    fun amountText(): String = BigDecimal.valueOf(amount, 2).toPlainString()
}

/**
 * Used both for the single service merchant and for each entry of the merchants list.
 */
@Serializable
data class MerchantInfo(
    @SerialName("title") val title: String = "",
    @SerialName("name") val name: String = "",
)
