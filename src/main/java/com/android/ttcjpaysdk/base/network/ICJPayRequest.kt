package com.android.ttcjpaysdk.base.network

/**
 * A request sent by [CJPayNetworkManager]; after cancel() its callback is not called.
 */
interface ICJPayRequest : CancelAble
