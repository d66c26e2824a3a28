/*
 * Defines only the display options the home page header is built with.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent

/**
 * The outer counter home page header's shared parts. [ExtraConfig] is how the page is shown over
 * the host: with the background eliminated (bgEliminationEnabled / isEnabled: the page's own
 * background is dropped) and as an overlay on the page below (isOverlay: the root is dimmed and
 * taken away when the panel slides out).
 */
abstract class AbsOHomePageUIModule {
    /**
     * Both flags default to false, which is what the full-screen page passes: a plain page, not an
     * overlay.
     */
    class ExtraConfig(
        val bgEliminationEnabled: Boolean = false,
        val isOverlay: Boolean = false,
    ) {
        val isEnabled: Boolean get() = bgEliminationEnabled
    }
}
