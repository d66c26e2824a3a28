package com.bytedance.caijing.sdk.biz.ccm.home

class CcmHomeToolbarThemeCallback(val fragment: CcmHomeFragment) : CcmHomeScrollContainer.UpdateToolbarThemeCallback {

    // The requested theme is not used; the toolbar is always switched to the light theme here.
    override fun updateToolbarTheme(isDark: Boolean) {
        fragment.updateToolbarTheme(false)
    }

    /**
     * Re-applies the fragment's current toolbarDark value instead of a theme passed in by the
     * caller.
     */
    override fun refreshToolbarTheme() {
        fragment.updateToolbarTheme(fragment.toolbarDark)
    }
}
