package com.android.ttcjpaysdk.base.h5.cjjsb.base

/**
 * Input of an old-style bridge method. The dispatch fills an implementation's fields from the
 * call's JSON params by field name; a missing key keeps the field's default.
 */
interface IJSBParams
