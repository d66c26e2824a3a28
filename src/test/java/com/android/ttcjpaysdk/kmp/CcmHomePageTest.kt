/*
 * Drives the ccm_home page of CJPayKmpPageActivity under Robolectric against a local
 * CJPayBackendStub, and checks the card states through CcmHomeViewModel rather than the rendered
 * UI. setUp runs CJPaySdkInit first. It then resets the shared CcmBackendState and
 * CcmActivateBackendState so one test's cards and activations do not carry into the next. Last, it
 * points CJPayParamsUtils.serverUrl at the port that start() returns. tearDown stops the server
 * and clears the url. The test waits until the view-model leaves Init, then switches cards through
 * the view-model's own listeners.
 */
package com.android.ttcjpaysdk.kmp

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.kmp.page.CJPayKmpPageActivity
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.component.CcmSwitchCardDialogUiState
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.CcmHomeViewModel
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.state.NativeCardUiState
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.android.ttcjpaysdk.stub.backend.CcmActivateBackendState
import com.android.ttcjpaysdk.stub.backend.CcmBackendState
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CcmHomePageTest {

    private val backend = CJPayBackendStub()

    @Before
    fun setUp() {
        CJPaySdkInit.init(RuntimeEnvironment.getApplication())
        CcmBackendState.reset()
        CcmActivateBackendState.reset()
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:${backend.start()}"
    }

    @After
    fun tearDown() {
        backend.stop()
        CJPayParamsUtils.serverUrl = null
    }

    @Test
    fun ccmHomeShowsMainCardOrActivateView() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CJPayKmpPageActivity::class.java)
            .putExtra("page", "ccm_home").putExtra("city_code", "110000")
        val activity = Robolectric.buildActivity(CJPayKmpPageActivity::class.java, intent).setup().get()
        val model = ViewModelProvider(activity)[CcmHomeViewModel::class.java]
        // The page is polled for at most 10 s of wall time. Each pass sleeps 20 ms so a network
        // answer can arrive on another thread, then idles the main looper so the posted result
        // runs. At the deadline the loop ends anyway, and the assertions fail with whatever state
        // was last set.
        val deadline = System.currentTimeMillis() + 10_000
        while (model.nativeCardUiState.value == NativeCardUiState.Init && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // First traffic bj_metro has a VALID card: the main card and the back-to-top bar with its title (Compose under
        // Robolectric recomposes only the JVM's first page, so the page's states are read from the view-model).
        val opened = model.nativeCardUiState.value
        assertTrue(opened.toString(), opened is NativeCardUiState.TrafficCardDetailLoaded && "card_bj_metro" in opened.toString())
        assertTrue(model.mutableBackToTopViewUiState.value.toString().contains("北京地铁"))
        model.onSwitchCardButtonEventListener.onClick()
        // The cast expects the dialog state to be DidLoad right after onClick, with no looper
        // idling in between. Any other state throws ClassCastException here.
        val dialog = model.switchCardDialogUiState.value as CcmSwitchCardDialogUiState.DidLoad
        model.onSwitchCardDialogEventListener.onSelect(dialog.cards.first { it.trafficId == "bj_bus" })
        // bj_bus has no card (UN_OPENED): the activate view.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(model.nativeCardUiState.value is NativeCardUiState.TrafficCardLoaded)
    }
}
