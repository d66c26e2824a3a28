package com.android.ttcjpaysdk.base.service

/** The "secure" loading shown while a payment step runs. */
interface ICJPaySecurityLoadingService {
    enum class SecurityLoadingScene {
        SECURITY_LOADING_SCENE_NORMAL,
        SECURITY_LOADING_SCENE_PAY,
        SECURITY_LOADING_SCENE_REUSE_AND_UPDATE,
    }
}
