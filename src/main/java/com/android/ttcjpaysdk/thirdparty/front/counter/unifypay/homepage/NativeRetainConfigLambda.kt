/*
 * Supplier that parses the settings manager's retain config JSON into a nullable CJPayRetainConfig
 * on every call, with no caching between calls.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayRetainConfig

class NativeRetainConfigLambda : Function0<CJPayRetainConfig?> {
    override fun invoke(): CJPayRetainConfig? {
        return CJPayJsonParser.fromJson(
            CJPaySettingsManager.getInstance().getRetainConfigJson(),
            CJPayRetainConfig::class.java
        )
    }
}
