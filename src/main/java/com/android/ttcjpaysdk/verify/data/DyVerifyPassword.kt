/*
 * Valid when the order number, merchant id and app id are all non-blank; the title is not checked.
 */
package com.android.ttcjpaysdk.verify.data

class DyVerifyPassword(
    var title: String = ""
) : DyVerifyBase() {

    fun isValid(): Boolean {
        return member_biz_order_no.isNotBlank() &&
                merchant_id.isNotBlank() &&
                app_id.isNotBlank()
    }
}
