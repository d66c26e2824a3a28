/*
 * Maps the checkout answer's sub pay types to the pay-method beans the outer counter pays with.
 * paymentTypeOf turns a sub_pay_type into a method kind, and convertSubPayType copies a pay type
 * and its pay data into a method bean. The two finders pick which pay type to convert: the default
 * one from the enabled list, or the one with a known index. A pay type whose kind maps to an empty
 * string is never turned into a method.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.utils

import com.android.ttcjpaysdk.thirdparty.data.CJPayCheckoutCounterResponseBean
import com.android.ttcjpaysdk.thirdparty.data.CJPayPaymentMethodInfo
import com.android.ttcjpaysdk.thirdparty.data.FrontSubPayTypeInfo

/** Turns the answer's pay types into the pay method the page pays with. */
object CJPayPaymentMethodUtils {

    /** balance, bank_card, new_bank_card, credit_pay → the pay method's kind; "" for a kind it cannot pay with. */
    @JvmStatic
    fun paymentTypeOf(subPayType: String): String = when (subPayType) {
        "balance" -> "balance"
        "bank_card" -> "quickpay"
        "new_bank_card" -> "addcard"
        "credit_pay" -> "creditpay"
        "combine_pay" -> "combinepay"
        else -> ""
    }

    /** The pay method of [info] (null for a kind it cannot pay with), its price show fields from the pay data. */
    @JvmStatic
    fun convertSubPayType(info: FrontSubPayTypeInfo, showCombinePay: Boolean): CJPayPaymentMethodInfo? {
        // An unknown sub_pay_type, for example "wechat", maps to "" and yields null, so callers
        // never get a method without a kind.
        val type = paymentTypeOf(info.sub_pay_type)
        if (type.isEmpty()) return null
        val data = info.pay_type_data
        return CJPayPaymentMethodInfo().apply {
            index = info.index
            paymentType = type
            title = info.title
            sub_title = info.sub_title
            icon_url = info.icon_url
            status = info.status
            card_show_name = info.card_show_name
            card_level = info.card_level
            front_bank_code = info.front_bank_code
            show_combine_pay = showCombinePay
            // A new list, so later changes to the method's voucher messages leave the pay type's
            // list untouched.
            voucher_msg_list = ArrayList(info.voucher_msg_list)
            voucher_info = info.voucher_info
            pay_type_data = data
            // From here on the price and voucher fields come from the pay data, not from the pay
            // type itself.
            promotionScene = data.promotion_scene
            standardShowAmount = data.standard_show_amount
            crossed_price = data.crossed_price
            standard_voucher_label = data.standard_voucher_label
            standard_retain_voucher_label = data.standard_retain_voucher_label
            fold_voucher_info = data.fold_voucher_info
        }
    }

    /**
     * The method the page starts with: the chosen enabled pay type, else the first enabled one.
     * For a combined payment ([forCombine]) only a card can pair with the balance: the chosen card,
     * else the first enabled card.
     */
    @JvmStatic
    @JvmOverloads
    fun findDefaultMethod(response: CJPayCheckoutCounterResponseBean?, forCombine: Boolean = false): CJPayPaymentMethodInfo? {
        // A missing answer, or any missing level of the pay-type tree, gives null rather than a
        // default.
        val list = response?.paytype_info?.sub_pay_type_sum_info?.sub_pay_type_info_list ?: return null
        // Only enabled pay types of a kind this object can pay with are candidates; with
        // forCombine they must also be bank_card.
        val candidates = list.filter { it.isEnable() && paymentTypeOf(it.sub_pay_type).isNotEmpty() &&
            (!forCombine || it.sub_pay_type == "bank_card") }
        // Example: candidates [balance, bank_card(choose)] give bank_card; with no chosen
        // candidate the first one, balance, wins; with no candidates the result is null.
        val info = candidates.firstOrNull { it.choose } ?: candidates.firstOrNull() ?: return null
        // forCombine is passed as showCombinePay, so a default found for a combined payment is
        // marked as shown in it.
        return convertSubPayType(info, forCombine)
    }

    /** The pay method of the answer's pay type with [info]'s index (as the card of a combined payment). */
    @JvmStatic
    fun findMethodForBean(info: CJPayPaymentMethodInfo, response: CJPayCheckoutCounterResponseBean): CJPayPaymentMethodInfo? =
        response.paytype_info.sub_pay_type_sum_info.sub_pay_type_info_list.find { it.index == info.index && it.isEnable() }
            ?.let { convertSubPayType(it, true) }
}
