/*
 * Routes each launch to one Compose page chosen by the page extra. It builds a ComposeView, reads
 * that page's extras and gets its view model through ViewModelProvider, so the model survives
 * recreation. It then sets the content and only afterwards calls setContentView. A retained model
 * keeps the bridge it was first built with, so the transport and ride-code branches point that
 * bridge at the current Activity on every create. The companion registers the KRouter route that
 * opens the city picker page, and holds the lenient Json used for query_info.
 */
package com.android.ttcjpaysdk.kmp.page

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.android.ttcjpaysdk.kmp.base.alog.CJLogger
import com.android.ttcjpaysdk.kmp.sign.impl.model.AuthSnapShot
import com.android.ttcjpaysdk.kmp.sign.impl.model.SignQueryInfo
import com.android.ttcjpaysdk.kmp.sign.impl.page.deposit_pay.DepositPaymentContent
import com.android.ttcjpaysdk.kmp.sign.impl.viewmodel.deposit_pay.DepositPaymentViewModel
import com.bytedance.kmp.klay.vm.KlayViewModelFactory
import com.bytedance.kmp.krouter.KRouter
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.city.CityPickerRoute
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.HomePageViewModel
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomePageParams
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.CcmHomePage
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.CcmHomeViewModelFactory
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.CcmHomeViewModel
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CityInfo
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CityScene
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CitySceneInfo
import kotlinx.serialization.json.Json

/**
 * The SDK's host for its KMP Compose pages: extra `page` names the page, the other extras are its
 * params. `deposit_pay` shows the deposit-payment page for the authorization query in `query_info`
 * (JSON), with `show_service_merchant` / `show_insurance_tips` ("1") switching those parts on.
 * `transport_home` shows the transport home page (extras `city_code`, `city_name`, `biz_scene`,
 * `source`), `ccm_home` the ride-code home page of the city and scene in the same extras, `city_picker` the city picker of KRouter's CityPickerRoute. An unknown page closes the Activity.
 */
class CJPayKmpPageActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = intent.getStringExtra(EXTRA_PAGE).orEmpty()
        val view = ComposeView(this)
        when (page) {
            PAGE_DEPOSIT_PAY -> {
                // A missing extra decodes from an empty string and fails just like malformed JSON;
                // both leave queryInfo null, and the page starts from a snapshot without it.
                val queryInfo = runCatching {
                    json.decodeFromString<SignQueryInfo>(intent.getStringExtra("query_info").orEmpty())
                }.getOrNull()
                // The factory runs only when this Activity's ViewModelStore has no such model, so
                // after recreation the retained model keeps its first snapshot and the query just
                // read goes unused.
                val model = ViewModelProvider(this, object : KlayViewModelFactory<DepositPaymentViewModel>() {
                    override fun createKlayVM() = DepositPaymentViewModel(AuthSnapShot(queryInfo))
                })[DepositPaymentViewModel::class.java]
                // Only the exact string "1" switches a part on; any other value, or a missing
                // extra, leaves it off.
                val showMerchant = intent.getStringExtra("show_service_merchant") == "1"
                val showTips = intent.getStringExtra("show_insurance_tips") == "1"
                view.setContent {
                    DepositPaymentContent(model, showServiceMerchant = showMerchant, showInsuranceTips = showTips)
                }
            }
            PAGE_TRANSPORT_HOME -> {
                // A new bridge is made on each create, while the model may be a retained one that
                // still holds an older bridge.
                val bridge = KmpTransportContainerBridge(this, intent.getStringExtra("source").orEmpty())
                // page_id defaults to transport_home and the city fields to empty strings;
                // biz_scene and source pass through as null when absent.
                val params = HomePageParams(
                    pageId = intent.getStringExtra("page_id") ?: "transport_home",
                    pageSource = intent.getStringExtra("biz_scene"),
                    cityCode = intent.getStringExtra("city_code").orEmpty(),
                    cityName = intent.getStringExtra("city_name").orEmpty(),
                    source = intent.getStringExtra("source"),
                )
                val model = ViewModelProvider(this, object : KlayViewModelFactory<HomePageViewModel>() {
                    override fun createKlayVM() = HomePageViewModel(bridge, params)
                })[HomePageViewModel::class.java]
                // Gives this bridge the model, so that its recommend-city dialog call reaches the
                // page's state.
                bridge.viewModel = model
                // A recreated Activity gets the retained model, whose bridge still holds the Activity it was made with.
                (model.bridge as KmpTransportContainerBridge).activity = this
                view.setContent { TransportHomeContent(model) { finish() } }
            }
            PAGE_CCM_HOME -> {
                val city = CityInfo(intent.getStringExtra("city_code").orEmpty(), intent.getStringExtra("city_name"))
                // A missing biz_scene falls back to the scene id ccm, which the bridge then
                // reports as its scene.
                val scene = CityScene(id = intent.getStringExtra("biz_scene") ?: "ccm")
                val page = CcmHomePage(CitySceneInfo(city, scene),
                    KmpCcmPageBridge(this, city, scene.id.orEmpty(), intent.getStringExtra("source").orEmpty()))
                // The lambda runs only on first creation, so a retained model keeps the data
                // repository of the first CcmHomePage; the next line reaches that repository's
                // bridge to update the Activity.
                val model = ViewModelProvider(this, CcmHomeViewModelFactory { CcmHomeViewModel(page.dataRepository) })[CcmHomeViewModel::class.java]
                (model.dataRepository.bridge as KmpCcmPageBridge).activity = this
                view.setContent { page.Content(model) }
            }
            PAGE_CITY_PICKER -> {
                val requestId = intent.getStringExtra("request_id").orEmpty()
                // The request id, empty if absent, is the key under which the picked city is
                // delivered.
                view.setContent { CityPickerContent(requestId) { finish() } }
            }
            else -> {
                CJLogger.w(TAG, "unknown page: $page")
                finish()
                // Returning here skips setContentView for a page that is already finishing.
                return
            }
        }
        setContentView(view)
    }

    companion object {
        private const val TAG = "CJPayKmpPageActivity"
        const val EXTRA_PAGE = "page"
        const val PAGE_DEPOSIT_PAY = "deposit_pay"
        const val PAGE_TRANSPORT_HOME = "transport_home"
        const val PAGE_CITY_PICKER = "city_picker"
        const val PAGE_CCM_HOME = "ccm_home"

        /** Registers the KRouter routes of these pages. */
        @JvmStatic
        fun registerRoutes(context: Context) {
            // The route lambda outlives the caller, so it keeps the application context where one
            // exists and falls back to the given context otherwise.
            val app = context.applicationContext ?: context
            KRouter.register(CityPickerRoute::class) { app.startActivity(cityPickerIntent(app, it.requestId)) }
        }
        /**
         * ignoreUnknownKeys lets query_info carry fields that SignQueryInfo lacks.
         * coerceInputValues turns nulls or unknown enum values into the defaults of properties
         * that have one.
         */
        private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }
    }
}
