/*
 * Each run creates a new CJPaySmartTemperatureHelper and calls its temperature check.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.smart.CJPaySmartTemperatureHelper

class OnDestroySmartTemperatureRunnable  : Runnable {
    override fun run() {
        CJPaySmartTemperatureHelper().checkTemperature()
    }
}
