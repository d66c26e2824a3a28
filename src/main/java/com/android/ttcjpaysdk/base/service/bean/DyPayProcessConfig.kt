/*
 * Serves only as a namespace for the Scenes enum, whose one scene is INTEGRATED.
 */
package com.android.ttcjpaysdk.base.service.bean

/** How a DyPay process was started. */
class DyPayProcessConfig {
    enum class Scenes { INTEGRATED }
}
