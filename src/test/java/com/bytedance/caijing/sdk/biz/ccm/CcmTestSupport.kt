/*
 * Shared harness for the ride-code tests. start() resets recorded backend state, starts the
 * backend stub, points the SDK's server URL at it, initialises the SDK for USER and marks the
 * device as online. open() goes through the SDK router as the host does and builds the activity
 * from the intent that was started. await and awaitCard poll the main looper until the page
 * reaches a wanted state. stop() must run after every test to destroy the opened pages and stop
 * the stub.
 */
package com.bytedance.caijing.sdk.biz.ccm

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.android.ttcjpaysdk.base.router.CJPayRouterAPI
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.android.ttcjpaysdk.stub.backend.CcmBackendState
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import com.bytedance.caijing.sdk.biz.ccm.home.card.ICardView
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The backend stand-in, the SDK init for user 10001, and the ride-code page opened as the host opens it. */
class CcmTestSupport {
    val stub = CJPayBackendStub()
    val app = RuntimeEnvironment.getApplication()

    fun start() {
        // Reset runs before the stub starts, so no request made by the new test is ever cleared.
        CcmBackendState.reset()
        stub.start()
        // Set before the SDK is initialised and set back to null in stop().
        CJPayParamsUtils.serverUrl = stub.baseUrl
        CJPaySdkInit.init(app)
        CJEnv.init(app, hostUserId = USER)
        // The device is online.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Only NET_CAPABILITY_INTERNET is added, and the capabilities are attached to whatever
        // network ConnectivityManager reports as active.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<CcmActivity>>()

    /** Closes the pages opened (so their push and JS listeners go) and stops the backend. */
    fun stop() {
        // runCatching means a page that fails to tear down, or is already destroyed, does not keep
        // the remaining pages from closing or the stub from stopping.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        stub.stop()
        CJPayParamsUtils.serverUrl = null
    }

    /** The ride-code Activity opened as the host opens it: through the SDK's router, with string extras. */
    fun open(vararg extras: Pair<String, String>): CcmActivity {
        // The router only starts an Intent, and Robolectric records it on the application shadow
        // instead of launching it. The activity is therefore built from that intent here, and
        // setup() takes it through create, start and resume.
        val route = CJPayRouterAPI.getInstance().build(CcmActivity::class.java)
        extras.forEach { (key, value) -> route.withString(key, value) }
        route.navigation(app)
        val intent = shadowOf(app).nextStartedActivity
        // Fails early if the router resolved to a different activity.
        assertEquals(CcmActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(CcmActivity::class.java, intent).setup()
        opened.add(controller)
        return controller.get()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [result] gives an answer (10 s at most). */
    fun <T> await(result: () -> T?): T {
        // This is a wall-clock deadline. Each pass drains the main looper, asks result, and sleeps
        // 10 ms so that work on other threads can progress. A null answer means "not yet".
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            result()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer within 10 s")
    }

    /** The card the home page shows once it is past loading (status 11). */
    fun awaitCard(activity: CcmActivity, status: Int? = null): ICardView = await {
        // Uses the last ICardView found in layout order. With no status, any card not in LOADING
        // ends the wait; with a status, only that exact one does.
        cards(activity.window.decorView).lastOrNull()?.takeIf { if (status == null) it.cardStatus != LOADING else it.cardStatus == status }
    }

    /**
     * Walks depth-first in child order. The children of a view that is itself an ICardView are not
     * searched.
     */
    fun cards(view: View): List<ICardView> = when {
        view is ICardView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { cards(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        const val USER = "10001"
        const val LOADING = 11
    }
}
