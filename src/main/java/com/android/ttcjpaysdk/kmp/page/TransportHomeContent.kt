/*
 * Provides the transport home page's container bridge and the Compose screens that
 * CJPayKmpPageActivity shows. The bridge gives HomePageViewModel its cache, source and launch
 * data, and routes the recommend-city dialog back into that same view model. TransportHomeContent
 * renders the view model's state and closes on its finishing events. CityPickerContent lists the
 * cached cities and hands a tapped one to CityPickerResultRegistry, under the request id that
 * cityPickerIntent put in the intent.
 */
package com.android.ttcjpaysdk.kmp.page

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color as AndroidColor
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.city.CityDataManager
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.city.CityPickerResultRegistry
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.ITransportContainerBridge
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.TransportBizCache
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.TransportKvStorage
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.HomePageViewModel
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.RecommendCityCallback
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomeMainContentDisplayType
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomePageActionEvent
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomePageUiEvent
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.QueryErrorType
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.showRecommendCityDialog
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.TripContainerLaunchParams
import kotlinx.serialization.json.JsonElement
import org.json.JSONObject

/** The transport home page's container as the Activity gives it: its cache, source, status bar and close. */
class KmpTransportContainerBridge(var activity: Activity, private val source: String) : ITransportContainerBridge {
    /**
     * Fixed when the bridge is built; setLaunchTime below is empty, so launchTimestamp returns
     * this value for the bridge's whole life.
     */
    private val launchTime = System.currentTimeMillis()
    /**
     * Each bridge wraps its own TransportBizCache over the KV storage named here.
     */
    private val cache = TransportBizCache(TransportKvStorage("cj_transport_biz_cache"))
    /**
     * Must be set before showRecommendCityDialog runs, or the lateinit access throws; the Activity
     * assigns it right after getting the model.
     */
    lateinit var viewModel: HomePageViewModel

    override fun bizCache() = cache
    override fun launchTimestamp() = launchTime
    override fun isRelaunch() = false
    override fun identity() = "transport_home"
    override fun closePage() = activity.finish()
    override fun source() = source
    override fun launchParams(): TripContainerLaunchParams? = null

    override fun showRecommendCityDialog(cityName: String, callback: RecommendCityCallback) {
        // The first lambda maps to onNoSwitch and the second to onSwitch; swapping them would
        // invert the user's choice.
        viewModel.showRecommendCityDialog(cityName, { callback.onNoSwitch() }, { callback.onSwitch() })
    }

    override fun setStatusBarColor(statusBarColor: String) {
        // parseColor throws on a string it cannot read; runCatching drops that failure and leaves
        // the status bar colour unchanged.
        runCatching { activity.window.statusBarColor = AndroidColor.parseColor(statusBarColor) }
    }

    override fun setProgress(progress: Float?) {}
    override fun setLoadingVisible(visible: Boolean) {}
    override fun setTransparentTitleBar(transparent: Boolean) {}
    override fun setBackGestureEnabled(enabled: Boolean) {}

    override fun trackEvent(
        eventName: String, eventCode: String, eventType: String, detail: String, trackType: String,
        msg: String?, extra: Map<String, JsonElement>?, isImmediate: Boolean,
    ) {
        val json = JSONObject().put("event_code", eventCode).put("event_type", eventType).put("detail", detail)
            .put("track_type", trackType).put("msg", msg.orEmpty())
        // Extra values are stored as their JSON text, which keeps the quotes on strings.
        extra?.forEach { (k, v) -> json.put(k, v.toString()) }
        CJPayCallBackCenter.getInstance().onEvent(eventName, json)
    }

    override fun setLaunchTime(launchTime: Long) {}
}

/** The transport home page: title bar with the city action, the scene tabs and the main content. */
@Composable
fun TransportHomeContent(viewModel: HomePageViewModel, onClose: () -> Unit) {
    val state = viewModel.uiState.collectAsState().value
    // Keyed on the view model, so the collection starts once and restarts only if a different
    // model is passed; events other than Finish and CloseSelf are ignored here.
    LaunchedEffect(viewModel) {
        viewModel.uiEvents.collect {
            if (it == HomePageActionEvent.Finish || it == HomePageActionEvent.CloseSelf) onClose()
        }
    }
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        val configs = state.titleBar.configs
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(text = configs.titleContent.displayText())
            configs.rightAction?.let {
                // The right action appears only when the title configs carry one, and a tap is
                // passed to the view model rather than handled here.
                Text(text = it.text, modifier = Modifier.clickable { viewModel.onHomeUiEvent(HomePageUiEvent.RightActionClicked) })
            }
        }
        Row(modifier = Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // A scene's list index is its tab id: the scene whose index equals selectedIndex gets
            // the highlight colour, and a tap sends TabSelected with that index.
            state.tabs.scenes.forEachIndexed { index, scene ->
                Text(
                    text = scene.name.orEmpty(),
                    color = if (index == state.tabs.selectedIndex) Color(0xFFFE2C55) else Color(0xFF161823),
                    modifier = Modifier.clickable { viewModel.onHomeUiEvent(HomePageUiEvent.TabSelected(index)) }
                )
            }
        }
        when (val main = state.main.displayType) {
            HomeMainContentDisplayType.InitLoading -> Text(text = "加载中", modifier = Modifier.padding(top = 24.dp))
            // Shows the name of the view model's selected scene, or nothing when none is selected.
            HomeMainContentDisplayType.Content -> Text(
                text = viewModel.getSelectedScene()?.name.orEmpty(),
                modifier = Modifier.padding(top = 24.dp)
            )
            is HomeMainContentDisplayType.QueryError -> Column(modifier = Modifier.padding(top = 24.dp)) {
                Text(
                    text = when (main.errorType) {
                        QueryErrorType.NETWORK_ERROR -> "网络异常"
                        QueryErrorType.SYSTEM_ERROR -> "系统繁忙"
                        // Only the no-service case names the city, which is taken from the error
                        // itself.
                        QueryErrorType.NO_SERVICE_ERROR -> "${main.cityName}暂未开通乘车码"
                    }
                )
                // The retry button exists only when the error carries a retry action.
                main.retryAction?.let { action -> Button(onClick = { action.retry() }) { Text(text = "重试") } }
            }
        }
    }
}

/** The city picker: the cities of the last city_biz_list answer; a tap answers the request and closes. */
@Composable
fun CityPickerContent(requestId: String, onClose: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        CityDataManager.cityList.forEach { city ->
            Text(
                text = city.name.orEmpty(),
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).clickable {
                    // The result is delivered before closing, so the waiting side gets the city
                    // even though the picker finishes right after.
                    CityPickerResultRegistry.deliver(requestId, city)
                    onClose()
                }
            )
        }
    }
}

/**
 * FLAG_ACTIVITY_NEW_TASK is needed because registerRoutes starts this intent from the application
 * context rather than from an Activity.
 */
internal fun cityPickerIntent(context: Context, requestId: String): Intent =
    Intent(context, CJPayKmpPageActivity::class.java)
        .putExtra(CJPayKmpPageActivity.EXTRA_PAGE, CJPayKmpPageActivity.PAGE_CITY_PICKER)
        .putExtra("request_id", requestId)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
