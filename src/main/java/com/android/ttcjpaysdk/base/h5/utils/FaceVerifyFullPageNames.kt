/*
 * Aliases add names only: each pair is one type, usable interchangeably in any signature.
 */
package com.android.ttcjpaysdk.base.h5.utils

/** The names JSBFaceVerifyFullPage uses for the full-page face verify observer and callback. */
typealias FaceVerifyEventListener = FaceVerifyFullPageObserver

typealias FaceCheckCallback = FullPageFaceCheckCallback
