package com.android.ttcjpaysdk.base.json

/**
 * Marks a bean that [CJPayJsonParser] maps to and from JSON, field by field under the field's name.
 */
interface CJPayObject
