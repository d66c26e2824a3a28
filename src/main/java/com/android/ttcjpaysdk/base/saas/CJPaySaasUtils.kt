/*
 * Holds one process-wide scene string in a volatile field; the setter writes it and both getters
 * read the latest value.
 */
package com.android.ttcjpaysdk.base.saas

/**
 * Whether the SDK runs for a payment of the caijing SaaS platform, and in which scene. The host's
 * pay entry sets the scene for a SaaS payment; empty means not SaaS.
 */
object CJPaySaasUtils {
    @Volatile
    private var saasScene: String = ""

    @JvmStatic
    fun setSaasScene(scene: String?) {
        // orEmpty maps null to empty, so passing null switches SaaS mode off for later checks.
        saasScene = scene.orEmpty()
    }

    @JvmStatic
    fun checkIsCaijingSaasEnv(): Boolean = saasScene.isNotEmpty()

    @JvmStatic
    fun getSaasScene(): String = saasScene
}
