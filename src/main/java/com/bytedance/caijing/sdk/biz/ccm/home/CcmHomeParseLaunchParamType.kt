/*
 * Captures Map<String, String> as a Gson TypeToken, since erased generics cannot be passed
 * directly.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import com.google.gson.reflect.TypeToken

class CcmHomeParseLaunchParamType : TypeToken<Map<String, String>>()
