package com.android.ttcjpaysdk.base.service.bean

/** The page (by its schema) shown over the bank sign page when the user backs out of it. */
class CJPayBankSignBackHookParams(@JvmField val schema: String)
