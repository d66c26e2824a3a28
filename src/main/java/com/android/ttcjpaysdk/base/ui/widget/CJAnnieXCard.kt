/*
 * Wraps a Lynx view in a frame and loads it from a delegate that is queried only when load runs,
 * so the schema and data may change right up to that call. The card also keeps its own context
 * store, which pages fill through putCtx. release empties that store along with the view.
 */
package com.android.ttcjpaysdk.base.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import com.bytedance.caijing.sdk.infra.base.api.container.IRelease
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ContainerCtxProvider
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.depend.IBaseCtxDepend
import com.bytedance.lynx.stub.LynxCardStubView

/**
 * The SDK's Lynx hybrid card: on [load] it reads the schema and data from its [cardView] delegate
 * and hands them to the Lynx renderer (here the stand-in LynxCardStubView, which takes no global
 * props). Pages give it their context through [putCtx], so the card's bridge calls can reach them.
 */
@SuppressLint("ViewConstructor")
class CJAnnieXCard(context: Context, private val cardView: ICJAnnieXCardView) : FrameLayout(context), ICJContextProvider, IRelease {

    /** What the card loads, read at load time, and the load events it reports. */
    interface ICJAnnieXCardView {
        fun getSchema(): String?
        fun getCJData(): Any?
        fun getGlobalProps(): Map<String, Any>?
        fun onLoadStart()
        fun onLoadFailed(error: ErrorInfo)
    }

    /** Why a load failed. */
    class ErrorInfo(val errorCode: Int, val errorMessage: String)

    /**
     * Context entries live here and are cleared by release, so nothing put in is reachable through
     * the card afterwards.
     */
    private val ctxProvider = ContainerCtxProvider()

    private val lynxView = LynxCardStubView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }

    override fun <T : IBaseCtxDepend> getCtx(clazz: Class<T>): T? = ctxProvider.getCtx(clazz)

    override fun <T : IBaseCtxDepend> putCtx(clazz: Class<T>, depend: T?) = ctxProvider.putCtx(clazz, depend)

    override fun <T : IBaseCtxDepend> removeCtx(clazz: Class<T>) = ctxProvider.removeCtx(clazz)

    /** Reports the start, then renders the delegate's schema with its data (as text); an empty schema fails. */
    fun load() {
        cardView.onLoadStart()
        val schema = cardView.getSchema()
        // A null or "" schema reports failure with code -1 straight after onLoadStart and renders
        // nothing. That failure callback runs synchronously inside load.
        if (schema.isNullOrEmpty()) {
            cardView.onLoadFailed(ErrorInfo(-1, "empty schema"))
            return
        }
        // The data is passed as its toString text, so a JSONObject arrives as JSON text. Null data
        // passes null.
        lynxView.load(schema, cardView.getCJData()?.toString())
    }

    override fun release() {
        ctxProvider.release()
        removeAllViews()
    }
}
