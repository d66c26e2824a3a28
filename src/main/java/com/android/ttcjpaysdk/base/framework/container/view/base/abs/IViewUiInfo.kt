package com.android.ttcjpaysdk.base.framework.container.view.base.abs

/** Marker for the data a std view is built from. */
interface IViewUiInfo
