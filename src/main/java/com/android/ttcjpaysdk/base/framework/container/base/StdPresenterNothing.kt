package com.android.ttcjpaysdk.base.framework.container.base

/** Presenter for std pages that need none. */
class StdPresenterNothing : StdBasePresenter<StdModel, StdView>()
