package com.bytedance.ttcjpaysdk.code.common.network

/** Why a code gateway request failed. */
data class ErrorInfo(val errorCode: String, val errorMsg: String)
