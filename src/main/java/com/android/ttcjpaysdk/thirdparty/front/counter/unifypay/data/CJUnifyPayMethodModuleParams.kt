package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data

import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyMethodListScene
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple

/** What the home page's method list is built from: the render info, the method to select, and why. */
class CJUnifyPayMethodModuleParams(
    val renderInfo: UnifyCashierRenderInfo?,
    val methodTuple: CJUnifyPayMethodTuple?,
    val scene: CJUnifyMethodListScene,
)
