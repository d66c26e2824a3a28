package com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean

import org.json.JSONArray

/** One growth decision: its type, where it applies, and the views (retain dialogs) to show there. */
class CJPayGrowthModelView(val growthType: String, val contactInfo: CJPayRetainContactInfo, val viewModelList: JSONArray)
