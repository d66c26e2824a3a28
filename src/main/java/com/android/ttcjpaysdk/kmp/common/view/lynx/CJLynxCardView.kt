/*
 * Describes a Lynx card and shows it in Compose by wrapping LynxCardStubView. The AB params from
 * LynxSchemaParamsConfig are appended to the schema before loading.
 */
package com.android.ttcjpaysdk.kmp.common.view.lynx

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.android.ttcjpaysdk.kmp.common.lynx.LynxSchemaParamsConfig
import com.bytedance.lynx.stub.LynxCardStubView

/** A Lynx card: its schema (the AB params of [LynxSchemaParamsConfig] are added) and its initial data (JSON). */
data class CJLynxCardViewParams(val schema: String, val data: String? = null)

/** What the page hears from a Lynx card. */
interface CJLynxCardViewEventHandler {
    /**
     * Both callbacks default to no-ops, so a handler overrides only what it needs.
     */
    fun onLoadSuccess() {}
    fun onLoadFailed(msg: String) {}
}

/** How the card is shown. */
data class KmpCJLynxCardViewConfig(val useCache: Boolean = true)

/** Shows the Lynx card of [params] through the Lynx card view. */
@Composable
fun CJLynxCardView(
    modifier: Modifier = Modifier,
    params: CJLynxCardViewParams,
    handler: CJLynxCardViewEventHandler,
    config: KmpCJLynxCardViewConfig
) {
    /**
     * The factory runs once per view, so the schema and data of later params are not reloaded.
     */
    AndroidView(modifier = modifier, factory = { context ->
        LynxCardStubView(context).apply {
            val extra = LynxSchemaParamsConfig.loadConfig()?.resolveParams(params.schema).orEmpty()
            val schema = extra.entries.fold(params.schema) { s, (k, v) ->
                s + (if ('?' in s) "&" else "?") + k + "=" + android.net.Uri.encode(v)
            }
            load(schema, params.data)
            // Called right after load is issued, from inside the factory.
            handler.onLoadSuccess()
        }
    })
}
