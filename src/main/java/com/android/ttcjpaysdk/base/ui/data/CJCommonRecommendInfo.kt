package com.android.ttcjpaysdk.base.ui.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

/** The pay method the page recommends, with the text it recommends it by. */
class CJCommonRecommendInfo : CJPayObject, Serializable
