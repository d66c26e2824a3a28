/*
 * Keeps the two asset type codes as compile-time string constants, inlined wherever they are
 * compared.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

/** Asset types the home page names: binding a new card (four-element bind) and the prepaid balance. */
object AssetType {
    const val FOUR_ELEMENT_CARD_BIND_TYPE = "NEWCARD"
    const val BALANCE_PREPAY_TYPE = "BALANCE"
}
