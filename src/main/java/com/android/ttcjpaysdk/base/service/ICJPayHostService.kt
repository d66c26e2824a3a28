package com.android.ttcjpaysdk.base.service

/** What the host app can tell the SDK about itself. */
interface ICJPayHostService {
    /** Whether the host's live-streaming plugin is installed and ready. */
    fun isLivePluginAvailable(): Boolean
}
