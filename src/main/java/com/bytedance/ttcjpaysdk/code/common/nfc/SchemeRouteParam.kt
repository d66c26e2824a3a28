/*
 * Adapts a scheme URL to IRouteParam; each read of param builds a new SchemeParams from it.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc

import com.bytedance.ttcjpaysdk.code.common.api.SchemeParams
import com.bytedance.ttcjpaysdk.code.common.nfc.route.IRouteParam

internal class SchemeRouteParam(val schemeUrl: String) : IRouteParam {
    override val param: Any
        get() = SchemeParams(schemeUrl)
}
