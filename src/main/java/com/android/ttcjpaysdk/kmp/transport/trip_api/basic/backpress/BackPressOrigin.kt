package com.android.ttcjpaysdk.kmp.transport.trip_api.basic.backpress

/** Where a back press came from. */
enum class BackPressOrigin { SYSTEM, TITLE_BAR }
