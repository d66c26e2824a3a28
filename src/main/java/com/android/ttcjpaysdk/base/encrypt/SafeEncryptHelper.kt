package com.android.ttcjpaysdk.base.encrypt

/** Encrypts what the user types (e.g. a password) before it leaves the device. */
object SafeEncryptHelper {
    /** The SM encryption of [raw] for the step [scene] names (logs only); "" when it failed. */
    @JvmStatic
    fun encrypt(raw: String, scene: String): String =
        runCatching { TFCCEncrypt().encrypt(CJEncryptScene.TRADE_VERIFY, raw, null) }.getOrDefault("")
}
