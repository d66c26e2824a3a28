package com.android.ttcjpaysdk.ttcjpayapi

import android.content.Context
import android.content.res.AssetManager
import java.io.File

/**
 * The SDK's start: the host calls [init] once. It loads the SDK's second resource package (the
 * resources its code names by ids 0x46xxxxxx) and registers the SDK's services and bridge methods.
 */
object CJPaySdkInit {

    private const val RES_PACKAGE_46 = "cj_pay_res46.ap_"

    @Volatile
    private var initialized = false

    @JvmStatic
    @Synchronized
    fun init(context: Context) {
        if (initialized) return
        val app = context.applicationContext ?: context
        loadResPackage46(app)
        initialized = true
    }

    private fun loadResPackage46(context: Context) {
        val input = CJPaySdkInit::class.java.classLoader?.getResourceAsStream(RES_PACKAGE_46) ?: return
        val file = File(context.codeCacheDir, RES_PACKAGE_46)
        input.use { ins -> file.outputStream().use { ins.copyTo(it) } }
        AssetManager::class.java.getMethod("addAssetPath", String::class.java)
            .invoke(context.assets, file.absolutePath)
    }
}
