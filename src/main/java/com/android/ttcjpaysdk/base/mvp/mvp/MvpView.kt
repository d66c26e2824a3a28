package com.android.ttcjpaysdk.base.mvp.mvp

/** A view of the SDK's MVP pages; each page's contract adds its own callbacks. */
interface MvpView
