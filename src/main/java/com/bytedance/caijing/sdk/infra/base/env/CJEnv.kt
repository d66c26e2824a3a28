/*
 * Holds host app values in one object: init replaces them all, and the getters read them back.
 * Kotlin callers read the public properties, while Java callers use the JvmName getters or the
 * explicit getX methods.
 */
package com.bytedance.caijing.sdk.infra.base.env

import android.app.Application

/**
 * What the SDK knows of its host app, set by the SDK init through [init] (and again whenever the
 * host's values change, e.g. on login). Values not given read as "".
 */
object CJEnv {
    private var application: Application? = null

    /**
     * The JvmName gives the getter the name hostAid so that it does not clash with the explicit
     * getHostAid below.
     */
    @get:JvmName("hostAid")
    var hostAid = ""
        private set

    @get:JvmName("channel")
    var channel = ""
        private set

    /**
     * There is no explicit getter, so Java reads it through the generated getDeviceId.
     */
    var deviceId = ""
        private set

    private var iid = ""
    private var uid = ""
    private var debug = false
    private var version = ""

    /**
     * Every call sets every value, so an argument left out resets to "" or false; JvmOverloads
     * gives Java callers the shorter overloads.
     */
    @JvmStatic
    @JvmOverloads
    fun init(
        application: Application,
        hostAid: String = "",
        deviceId: String = "",
        installId: String = "",
        channel: String = "",
        hostUserId: String = "",
        isDebugOrLocalTest: Boolean = false,
        sdkVersion: String = ""
    ) {
        this.application = application
        this.hostAid = hostAid
        this.deviceId = deviceId
        this.iid = installId
        this.channel = channel
        this.uid = hostUserId
        this.debug = isDebugOrLocalTest
        this.version = sdkVersion
    }

    /** The host's Application; throws IllegalStateException before [init]. */
    @JvmStatic
    fun getApplication(): Application = application ?: throw IllegalStateException("CJEnv.init not called")

    @JvmStatic
    fun getHostAid() = hostAid

    @JvmStatic
    fun getChannel() = channel

    @JvmStatic
    fun getInstallId() = iid

    @JvmStatic
    fun getHostUserId() = uid

    @JvmStatic
    fun isDebugOrLocalTest() = debug

    @JvmStatic
    fun getSdkVersion() = version
}
