/*
 * Robolectric tests for CJPayKmpPageActivity, which chooses a Compose page from the intent's page
 * extra, and for the Lynx schema parameter config read from settings. texts() reads pages through
 * their Compose semantics by collecting every Text node under the ComposeView's root, unmerged.
 * The transport home tests use the backend stub and poll HomePageViewModel until its display type
 * leaves InitLoading; the city code then decides whether the stub's answer yields scenes, a system
 * error or no service. An unknown page value finishes the activity during creation.
 */
package com.android.ttcjpaysdk.kmp

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.kmp.common.lynx.LynxSchemaParamsConfig
import com.android.ttcjpaysdk.kmp.page.CJPayKmpPageActivity
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import androidx.lifecycle.ViewModelProvider
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.HomePageViewModel
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomeMainContentDisplayType
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomePageUiEvent
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.QueryErrorType
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KmpPagesTest {

    private val backend = CJPayBackendStub()

    @Before
    fun setUp() {
        CJPaySdkInit.init(RuntimeEnvironment.getApplication())
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:${backend.start()}"
    }

    @After
    fun tearDown() {
        backend.stop()
        CJPayParamsUtils.serverUrl = null
    }

    /** Opens the transport home page for [cityCode] and waits until the city_biz_list answer is shown. */
    private fun openTransportHome(cityCode: String): Pair<CJPayKmpPageActivity, HomePageViewModel> {
        val intent = Intent(RuntimeEnvironment.getApplication(), CJPayKmpPageActivity::class.java)
            .putExtra("page", "transport_home").putExtra("city_code", cityCode)
        val activity = Robolectric.buildActivity(CJPayKmpPageActivity::class.java, intent).setup().get()
        // For the same activity and class, ViewModelProvider returns the instance the page already
        // uses, so the test reads the live state.
        val model = ViewModelProvider(activity)[HomePageViewModel::class.java]
        // Polls for up to 10 seconds, sleeping so the stub's thread can answer and idling the main
        // looper so the answer is applied. On timeout the state is returned still loading.
        val deadline = System.currentTimeMillis() + 10_000
        while (model.uiState.value.main.displayType == HomeMainContentDisplayType.InitLoading && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return activity to model
    }

    private fun texts(activity: CJPayKmpPageActivity): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // Assumes the content view's first child is the ComposeView and that its first child is
        // the Compose root; any other layout fails these casts.
        val compose = content.getChildAt(0) as ComposeView
        val root = compose.getChildAt(0) as RootForTest
        // With merging off, each node's own Text values are listed, so every string is compared
        // whole.
        return root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
    }

    @Test
    fun depositPageShowsQueryInfo() {
        // risk_fund amount 1050 is expected as 10.50, and show_insurance_tips "1" adds the
        // insurance line.
        val info = """{"title":"支付押金","risk_fund":{"amount":1050},"merchants":[{"title":"商户","name":"M1"}],
            "voucher_text":"立减1元","button_text":"确认支付"}"""
        val intent = Intent(RuntimeEnvironment.getApplication(), CJPayKmpPageActivity::class.java)
            .putExtra("page", "deposit_pay").putExtra("query_info", info).putExtra("show_insurance_tips", "1")
        val activity = Robolectric.buildActivity(CJPayKmpPageActivity::class.java, intent).setup().get()
        val shown = texts(activity)
        listOf("支付押金", "10.50", "M1", "立减1元", "确认支付", "资金安全由保险公司承保").forEach {
            // On failure, the message lists all shown texts.
            assertTrue("$it in $shown", it in shown)
        }
    }

    @Test
    fun transportHomeShowsCityScenes() {
        val (activity, model) = openTransportHome("110000")
        val shown = texts(activity)
        assertTrue(shown.toString(), listOf("北京乘车码", "北京", "公交", "地铁").all { it in shown })
        // The recommended first scene is selected and remembered; another tab is selected on tap.
        assertEquals("bus", model.getSelectedScene()?.id)
        // Selecting tab 1 switches to metro and stores it as last_biz_scene in the
        // cj_transport_biz_cache preferences.
        model.onHomeUiEvent(HomePageUiEvent.TabSelected(1))
        assertEquals("metro", model.getSelectedScene()?.id)
        assertEquals("metro", RuntimeEnvironment.getApplication()
            .getSharedPreferences("cj_transport_biz_cache", 0).getString("last_biz_scene", null))
    }

    @Test
    fun transportHomeErrorAndNoServiceStates() {
        // The stub's answers for these two city codes map to SYSTEM_ERROR and NO_SERVICE_ERROR;
        // only the no-service state is also checked on screen.
        val (_, failed) = openTransportHome("999999")
        val error = failed.uiState.value.main.displayType as HomeMainContentDisplayType.QueryError
        assertEquals(QueryErrorType.SYSTEM_ERROR, error.errorType)
        val (activity, none) = openTransportHome("440300")
        val noService = none.uiState.value.main.displayType as HomeMainContentDisplayType.QueryError
        assertEquals(QueryErrorType.NO_SERVICE_ERROR, noService.errorType)
        assertTrue(texts(activity).toString(), "深圳暂未开通乘车码" in texts(activity))
    }

    @Test
    fun recreatedTransportHomeClosesItself() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CJPayKmpPageActivity::class.java)
            .putExtra("page", "transport_home").putExtra("city_code", "110000")
        // recreate() destroys and rebuilds the activity, and closePage() on the rebuilt activity's
        // view model finishes it.
        val controller = Robolectric.buildActivity(CJPayKmpPageActivity::class.java, intent).setup().recreate()
        ViewModelProvider(controller.get())[HomePageViewModel::class.java].closePage()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun unknownPageCloses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CJPayKmpPageActivity::class.java).putExtra("page", "nope")
        // Only create() runs, and the unknown page is already finishing after it.
        assertTrue(Robolectric.buildActivity(CJPayKmpPageActivity::class.java, intent).create().get().isFinishing)
    }

    @Test
    fun schemaParamsFollowAbGroupOfFirstMatchingItem() {
        // The first item matches urls containing home.html, and the second, with an empty url,
        // catches the rest. Params come from the group named key_value, so exp_a set to "2"
        // selects exp_a_2.
        val config = """{"ab_schema_params_enable":true,"ttpay_schema_params":[
            {"url":"home.html","ab_schema_keys":["exp_a"],"ab_schema_params":{"exp_a_2":{"theme":"new","blank":""}}},
            {"url":"","ab_schema_keys":["exp_a"],"ab_schema_params":{"exp_a_2":{"other":"x"}}}]}"""
        CJPaySettingsManager.getInstance().updateSettings(
            org.json.JSONObject().put("lynx_schema_params_config", config).put("exp_a", "2")
        )
        val cfg = LynxSchemaParamsConfig.loadConfig()!!
        // The blank value is dropped, so only theme is returned.
        assertEquals(mapOf("theme" to "new"), cfg.resolveParams("sslocal://lynxview?url=https%3A%2F%2Fx.test%2Fhome.html"))
        // Another url falls to the catch-all item; no url gives nothing.
        assertEquals(mapOf("other" to "x"), cfg.resolveParams("sslocal://lynxview?url=https%3A%2F%2Fx.test%2Fb.html"))
        assertEquals(emptyMap<String, String>(), cfg.resolveParams("sslocal://lynxview?surl=a"))
        // Without the AB value the group is "exp_a_0", which has no params.
        CJPaySettingsManager.getInstance().updateSettings(org.json.JSONObject().put("lynx_schema_params_config", config))
        assertEquals(emptyMap<String, String>(), LynxSchemaParamsConfig.loadConfig()!!.resolveParams("sslocal://lynxview?url=home.html"))
        CJPaySettingsManager.getInstance().updateSettings(org.json.JSONObject().put("lynx_schema_params_config", "{bad"))
        // An unparseable config string makes loadConfig return null rather than throw.
        assertNull(LynxSchemaParamsConfig.loadConfig())
    }
}
