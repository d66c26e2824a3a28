/*
 * Declares each AB experiment as one shared CJPayExperimentValue that pairs a settings key with
 * its read type and its "off" default, so every reader gets the same key, type and fallback
 * through value(withExposure). Alias fields hold the same object, not a second one.
 * CJPayABExperimentUtils records exposure per key, so the first exposed read through any alias is
 * the only one reported. Every flag except the preload delay is a String. isNewAnim shows the
 * usual test, equality with "1"; for that flag, any other text counts as off.
 */
package com.android.ttcjpaysdk.base.settings.abtest

/**
 * The AB experiments the SDK reads, each a settings key with the value used when the setting is
 * absent ("0": the experiment is off). Where callers name one experiment several ways, the names
 * share one instance.
 */
object CJPayABExperimentKeys {
    /** "1": sweeping-light placeholders while the trip home page loads. */
    @JvmField val sweepingLight = CJPayExperimentValue("cjpay_trip_sweeping_light", String::class.java, "0")
    /** "1": skeleton loading over the trip map card. */
    @JvmField val tripMapSkeletonLoading = CJPayExperimentValue("cjpay_trip_map_skeleton_loading", String::class.java, "0")
    /** "1": the trip map page uses the SDK's own Gecko resources. */
    @JvmField val tripCustomGecko = CJPayExperimentValue("cjpay_trip_custom_gecko", String::class.java, "0")
    @JvmField val useCjCustomGecko = tripCustomGecko
    /** Any value but "0" in either pre-render experiment pre-renders the trip map page. */
    @JvmField val prerenderAb = CJPayExperimentValue("cjpay_trip_pre_render", String::class.java, "0")
    @JvmField val prerenderAb2 = CJPayExperimentValue("cjpay_trip_pre_render2", String::class.java, "0")
    @JvmField val tripPreRender = prerenderAb
    @JvmField val tripPreRender2 = prerenderAb2
    /** "1": opening the trip sidebar prefetches the trip home request. */
    @JvmField val tripSidebarPrefetchHomeRequest = CJPayExperimentValue("cjpay_trip_sidebar_prefetch_home_request", String::class.java, "0")
    /** "1": bridge calls of a trip page not yet on screen are blocked. */
    @JvmField val TRIP_JSB_BLOCK = CJPayExperimentValue("cjpay_trip_jsb_block", String::class.java, "0")
    /** Delay (ms) of the ride-code "back to top" preload. */
    @JvmField val backToTopPreloadDelay = CJPayExperimentValue("cjpay_ccm_back_to_top_preload_delay", Long::class.javaObjectType, 0L)
    /** "1": the loading is hidden only once it has been created. */
    @JvmField val hideLoadingIfCreated = CJPayExperimentValue("cjpay_hide_loading_if_created", String::class.java, "0")
    /** "1": dialogs get a gradient background. */
    @JvmField val dialogGradientBackground = CJPayExperimentValue("cjpay_dialog_gradient_background", String::class.java, "0")
    @JvmField val GRADIENT_DIALOG_BACKGROUND = dialogGradientBackground
    /**
     * Private, so it is read only through isNewAnim, whose caller decides whether the read also
     * records exposure.
     */
    private val newAnim = CJPayExperimentValue("cjpay_verify_new_anim", String::class.java, "0")

    /**
     * Java-facing accessor that returns the same instance as tripCustomGecko and useCjCustomGecko;
     * callers then choose exposure through value(withExposure).
     */
    @JvmStatic
    fun customGeckoExperiment(): CJPayExperimentValue<String> = tripCustomGecko

    /** Whether the verify sheet uses the new animation ("1"). */
    @JvmStatic
    fun isNewAnim(withExposure: Boolean): Boolean = newAnim.value(withExposure) == "1"
}
