package com.android.ttcjpaysdk.base.service.bean

/**
 * What the bank sign page opens: the bank's sign URL with the form data POSTed to it, the URL
 * that ends the sign, what a back press does, and the id of the result callback registered with
 * CJPayCallBackCenter.addH5Callback.
 */
class CJPayBankSignParams(
    @JvmField val bankSignUrl: String,
    @JvmField val bankSignData: String,
    @JvmField val bankName: String,
    @JvmField val returnUrl: String,
    @JvmField val backHookAction: String,
    /** "1": the page follows the system font scale. */
    @JvmField val enableFontScale: String,
    /** "1": the sign page shows its own loading instead of the bank page's. */
    @JvmField val overrideLoading: String,
    @JvmField val callbackId: Int,
)
