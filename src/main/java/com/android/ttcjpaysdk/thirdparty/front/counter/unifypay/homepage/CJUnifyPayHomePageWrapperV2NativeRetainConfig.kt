/*
 * Supplier that reads the retain configuration string from the settings manager on each call and
 * parses it into a CJPayRetainConfig, returning whatever the JSON parser yields.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayRetainConfig

class CJUnifyPayHomePageWrapperV2NativeRetainConfig : () -> CJPayRetainConfig? {
    override fun invoke(): CJPayRetainConfig? {
        return CJPayJsonParser.fromJson<CJPayRetainConfig>(CJPaySettingsManager.getInstance().getRetainConfig(),CJPayRetainConfig::class.java)

    }
}
