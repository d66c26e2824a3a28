/*
 * Names which function of the retain-dialog decision script a run calls.
 */
package com.bytedance.caijing.sdk.infra.base.api.pitaya

/** The functions of the retain-dialog decision script. */
enum class RetainDecisionModuleExecFunction {
    DECIDE_WND_TYPE,
    DECIDE_AVAILABLE_WND_TYPE
}
