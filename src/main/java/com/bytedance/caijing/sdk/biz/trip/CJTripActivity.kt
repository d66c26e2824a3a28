/*
 * onCreate builds the TripHomePage and gives it the schema, process id and back handling through
 * IContainerDependency. It then makes the page the content view. The activity forwards resume,
 * pause, back and destroy to the page, and reapplies large-screen sizing on configuration changes.
 * page is null only before onCreate.
 */
package com.bytedance.caijing.sdk.biz.trip

import android.content.res.Configuration
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.android.ttcjpaysdk.base.framework.container.lifecycle.IStdUiLifecycle
import com.bytedance.caijing.sdk.biz.trip.base.largescreen.TripLargeScreenAdapterUtil
import com.bytedance.caijing.sdk.biz.trip.page.TripHomePage
import com.bytedance.caijing.sdk.biz.trip.performance.CJTripPerformanceManager

/**
 * Hosts the trip home page for the extras "schema" and "process_id"; back closes it. On large
 * screens the page is narrowed to a centred column.
 */
class CJTripActivity : AppCompatActivity() {

    private var page: TripHomePage? = null
    /**
     * Kept for onDestroy, which releases the helper found by the same id.
     */
    private var processId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val schema = intent.getStringExtra("schema").orEmpty()
        processId = intent.getStringExtra("process_id").orEmpty()
        // The page now holds this process's prefetch helper: it no longer expires, it is released with the page.
        CJTripPerformanceManager.findByProcessId(processId)?.cacheCountDownJob?.cancel()
        val homePage = TripHomePage(this)
        // The page reaches its host through this context entry: its back request closes the
        // activity, and the two extras are read from here.
        homePage.putCtx(TripHomePage.IContainerDependency::class.java, object : TripHomePage.IContainerDependency {
            override fun onBackPressed() = finish()
            override fun getSchema(): String = schema
            override fun getProcessId(): String = processId
        })
        page = homePage
        setContentView(homePage, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        TripLargeScreenAdapterUtil.adaptToLargeScreen(this, homePage, resources.configuration)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Runs only for changes this activity handles itself; otherwise the activity is recreated
        // and onCreate adapts again.
        page?.let { TripLargeScreenAdapterUtil.adaptToLargeScreen(this, it, newConfig) }
    }

    override fun onResume() {
        super.onResume()
        page?.onShow()
    }

    override fun onPause() {
        super.onPause()
        page?.onHide()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val homePage = page
        // The page decides what system back does; super is used only when no page was made.
        if (homePage == null) super.onBackPressed() else homePage.onBackPressed(IStdUiLifecycle.BackType.SYSTEM)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The page is released before the prefetch helper of its process.
        page?.release()
        CJTripPerformanceManager.findByProcessId(processId)?.release()
    }
}
