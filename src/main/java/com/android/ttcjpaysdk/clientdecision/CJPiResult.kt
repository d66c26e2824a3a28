package com.android.ttcjpaysdk.clientdecision

import org.json.JSONObject

/** A client decision: the output when [isSuccess], else err_code and err_msg in [data]. */
class CJPiResult(val isSuccess: Boolean, val data: JSONObject)
