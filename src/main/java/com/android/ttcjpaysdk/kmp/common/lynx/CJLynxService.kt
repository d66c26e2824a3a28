/*
 * Builds the full schema from config params plus caller extras, then opens it.
 */
package com.android.ttcjpaysdk.kmp.common.lynx

import com.android.ttcjpaysdk.base.CJPayCallBackCenter

/** Opens a Lynx/H5 schema through the host's scheme opener, with the AB params of [LynxSchemaParamsConfig] added. */
object CJLynxService {
    fun openSchema(schema: String, extra: Map<String, String>?) {
        // On a shared key, the extra wins over the config's param.
        val params = LynxSchemaParamsConfig.loadConfig()?.resolveParams(schema).orEmpty() + extra.orEmpty()
        val full = params.entries.fold(schema) { s, (k, v) ->
            s + (if ('?' in s) "&" else "?") + k + "=" + android.net.Uri.encode(v)
        }
        CJPayCallBackCenter.getInstance().openSchemeInterface?.openScheme(full)
    }
}
