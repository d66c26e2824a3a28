package com.android.ttcjpaysdk.base.ui.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

/** What the verify pages show of the payment; the home page's render info carries its verify_desc_region_info. */
class CJPayPayInfo : CJPayObject, Serializable {
    /** The description region above the verify step (e.g. the withholding notice). */
    class VerifyDescRegionInfo : CJPayObject, Serializable
}
