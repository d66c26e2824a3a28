package com.android.ttcjpaysdk.base.json

import org.json.JSONObject

/** This bean as a JSON object (see [CJPayJsonParser.toJsonObject]); empty when it cannot be mapped. */
fun CJPayObject.toJson(): JSONObject = CJPayJsonParser.toJsonObject(this) ?: JSONObject()
