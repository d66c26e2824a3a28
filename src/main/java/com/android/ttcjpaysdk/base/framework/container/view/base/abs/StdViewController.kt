/*
 * Creates a std view through the subclass's onCreateView and keeps it as apiView for theme and
 * other calls.
 */
package com.android.ttcjpaysdk.base.framework.container.view.base.abs

import android.content.Context
import android.view.View

/**
 * Builds one std view from its ui info (CJPayAnyView.setViewConfig calls createView) and keeps
 * the created view as apiView, null until then.
 */
abstract class StdViewController<U : IViewUiInfo, A : IApiView<U>>(val uiInfo: U?) {
    var apiView: A? = null
        private set

    fun getIApiView(): A? = apiView

    /** Returns the new view, which must be a View. */
    protected abstract fun onCreateView(context: Context): A

    /**
     * The cast requires onCreateView to return a View; apiView is set just before the cast.
     */
    fun createView(context: Context): View = onCreateView(context).also { apiView = it } as View
}
