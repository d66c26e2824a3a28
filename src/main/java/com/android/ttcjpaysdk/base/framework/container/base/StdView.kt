package com.android.ttcjpaysdk.base.framework.container.base

/** Marker for the view side of a std page's presenter. */
interface StdView
