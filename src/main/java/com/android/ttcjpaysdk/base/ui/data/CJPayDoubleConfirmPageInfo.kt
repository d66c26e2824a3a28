package com.android.ttcjpaysdk.base.ui.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

/** The page that asks the user to confirm the payment a second time, as the server gives it. */
class CJPayDoubleConfirmPageInfo : CJPayObject, Serializable
