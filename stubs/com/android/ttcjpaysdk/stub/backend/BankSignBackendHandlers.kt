/*
 * Stands in for a bank's card-sign page inside CJPayBackendStub: the sign page takes the form the
 * SDK's bank sign page POSTs and, when the user's data is complete, redirects to the return URL the
 * form names, the way a bank's page ends a sign.
 */
package com.android.ttcjpaysdk.stub.backend

internal fun registerBankSignHandlers(stub: CJPayBackendStub) {
    // POST form: sign_order_no, return_url (required); the redirect carries the order and "success".
    // A missing field is a 400 answer, as a bank page refuses an incomplete form.
    stub.register("/bank/sign") { request ->
        if (request.httpMethod != "POST") throw CJPayBackendStub.Failure(405, "sign page takes a POST")
        val order = request.form["sign_order_no"].orEmpty()
        val returnUrl = request.form["return_url"].orEmpty()
        if (order.isEmpty() || returnUrl.isEmpty()) throw CJPayBackendStub.Failure(400, "incomplete sign form")
        val separator = if (returnUrl.contains('?')) '&' else '?'
        throw CJPayBackendStub.Failure(302, "$returnUrl${separator}sign_order_no=$order&result=success")
    }
}
