/*
 * Carries a double-check verification reply as string fields that all default to empty. Every
 * field except needCertSign is exposed as a plain Java field.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response

import com.android.ttcjpaysdk.base.json.CJPayObject

class DoubleCheckVerifyInfo : CJPayObject {
    @JvmField
    var guideUrl: String = ""

    @JvmField
    var verifyId: String = ""

    @JvmField
    var verifyToken: String = ""

    @JvmField
    var verifyRuleID: String = ""

    @JvmField
    var error_message: String = ""

    var needCertSign: String = ""
}
