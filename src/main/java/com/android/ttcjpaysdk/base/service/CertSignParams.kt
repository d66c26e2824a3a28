package com.android.ttcjpaysdk.base.service

/** The result of a certificate sign: the signed data and the certificate that signed it. */
class CertSignParams(
    @JvmField var signData: String = "",
    @JvmField var certSn: String = "",
)
