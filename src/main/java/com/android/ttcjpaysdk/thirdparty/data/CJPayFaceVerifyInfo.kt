/*
 * Carries the scene string of a face verification, plus the enum of the fixed scene values a
 * caller puts into face_pay_scene through getDesc.
 */
package com.android.ttcjpaysdk.thirdparty.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

/** The face verification of a payment; [FacePayScene] names the step it (or the biometric pay) was started from. */
class CJPayFaceVerifyInfo : CJPayObject, Serializable {
    var face_pay_scene: String = ""

    /** Where a biometric (face or fingerprint) pay was offered; sent as face_pay_scene. */
    enum class FacePayScene(private val desc: String) {
        FORGET_PWD_BIO_PAY("forget_pwd_bio_pay"),
        TOP_RIGHT_BIO_PAY("top_right_bio_pay"),
        PWD_LOCK_BIO_PAY("pwd_lock_bio_pay"),
        PWD_ERROR_BIO_PAY("pwd_error_bio_pay"),
        RETAIN_BIO_PAY("retain_bio_pay");

        /**
         * Returns the wire string, e.g. RETAIN_BIO_PAY gives "retain_bio_pay"; the enum constant's
         * name is not what is sent.
         */
        fun getDesc(): String = desc
    }
}
