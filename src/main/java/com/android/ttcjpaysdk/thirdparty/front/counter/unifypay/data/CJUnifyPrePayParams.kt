package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data

import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.ui.data.CJOptionShowInfo
import com.android.ttcjpaysdk.thirdparty.data.CJPayProcessInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple

/** The pay method whose pre-pay step runs, the asset it is for, and the order's process. */
class CJUnifyPrePayParams(
    val currentSelectedMethod: CJUnifyPayMethodTuple? = null,
    val selectAsset: AssetInfoBean? = null,
    val optionShowInfoList: List<CJOptionShowInfo>? = null,
    val processInfo: CJPayProcessInfo? = null,
)
