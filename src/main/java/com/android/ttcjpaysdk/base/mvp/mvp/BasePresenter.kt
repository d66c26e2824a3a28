/*
 * Holds the model and view a presenter works with; attachView replaces both, while detachView
 * clears only the view, so the model outlives the page's view.
 */
package com.android.ttcjpaysdk.base.mvp.mvp

import com.android.ttcjpaysdk.base.mvp.model.BaseModel

/** Ties a page's model to its view; the view is dropped on [detachView]. */
open class BasePresenter<M : BaseModel, V : MvpView> {
    var model: M? = null
        protected set

    @JvmField
    var mView: V? = null

    constructor()

    constructor(model: M, view: V) {
        attachView(model, view)
    }

    fun attachView(model: M?, view: V?) {
        this.model = model
        mView = view
    }

    fun detachView() {
        mView = null
    }
}
