/*
 * Hosts the ride-code pages in one generated FrameLayout container. On a fresh start it shows
 * either the activation page, when that is asked for directly, or the home page built from the
 * intent extras. Pages call back through ICcmActivityBridge to reload or redirect the home page,
 * push the activation page, switch city or close. openPage is the single path for every home
 * reload: it first pops any activation page, then either reuses the live home fragment or replaces
 * it with a new one. Back presses go first to the top fragment, which may take them.
 */
package com.bytedance.caijing.sdk.biz.ccm

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.android.ttcjpaysdk.base.framework.IBackPressedListener
import com.bytedance.caijing.sdk.biz.ccm.activate.CcmActivateFragment
import com.bytedance.caijing.sdk.biz.ccm.activate.CcmActivateParams
import com.bytedance.caijing.sdk.biz.ccm.activate.model.OpenSuccessPageInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.CardInfo
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmUI
import com.bytedance.caijing.sdk.biz.ccm.city.model.QueryCityListReq
import com.bytedance.caijing.sdk.biz.ccm.city.model.QueryCityListResp
import com.bytedance.caijing.sdk.biz.ccm.home.CcmHomeFragment
import com.bytedance.caijing.sdk.biz.ccm.home.ICcmActivityBridge
import com.bytedance.caijing.sdk.biz.ccm.home.RedirectTrafficType
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.home.prerender.TripPageInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.lynx.CcmHybrid
import com.bytedance.caijing.sdk.biz.ccm.network.CcmNetworkManager
import com.bytedance.caijing.sdk.biz.ccm.network.ICcmNetworkCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * The ride-code page host. It keeps the session ([Ccm]) and shows the home page built from its
 * extras (all strings, as the router passes them): "ccm_entry_scene", "ccm_entry_show_reason",
 * "source", "ccm_page_from", "ccm_guide_login", "traffic_id", "city_code", "city_name",
 * "ccm_use_cache" and "ccm_ext_info" (a JSON object of strings). The activation page opens on top of
 * the home page when a card asks for it, or alone when "ccm_activate" is "true".
 */
class CcmActivity : AppCompatActivity(), ICcmActivityBridge {

    /**
     * Made on first use, one per Activity instance, so a recreated Activity builds a new session
     * with a new sessionId.
     */
    override val ccm: Ccm by lazy { Ccm(this) }

    /**
     * Every transaction below targets this container.
     */
    private val containerId = View.generateViewId()
    private var currentTraffic: TrafficBasicInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = containerId })
        // Runs only on a fresh start: after recreation the fragment manager restores the pages
        // itself, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            val activate = activateParamsFromExtras()
            if (activate != null) {
                supportFragmentManager.beginTransaction().replace(containerId, CcmActivateFragment.newInstance(activate), TAG_ACTIVATE).commit()
            } else {
                supportFragmentManager.beginTransaction().replace(containerId, homeFragmentFromExtras(), TAG_HOME).commit()
            }
        }
    }

    /** The activation page asked for directly ("ccm_activate" "true" with a "traffic_id"); null otherwise. */
    private fun activateParamsFromExtras(): CcmActivateParams? {
        val trafficId = intent.getStringExtra(EXTRA_TRAFFIC_ID)
        // Both extras are needed. toBoolean is true only for "true" in any letter case, so a
        // missing or other value, or an empty traffic id, falls through to the home page.
        if (!intent.getStringExtra(EXTRA_ACTIVATE).toBoolean() || trafficId.isNullOrEmpty()) return null
        // Here source defaults to "UNKNOWN" and page-from to "ENTRY_PAGE", unlike the home page's
        // "UNKNOWN".
        return CcmActivateParams(trafficId, intent.getStringExtra(EXTRA_SOURCE) ?: "UNKNOWN",
            intent.getStringExtra(EXTRA_PAGE_FROM) ?: "ENTRY_PAGE", intent.getStringExtra(EXTRA_GUIDE_LOGIN).toBoolean())
            .setCityCode(intent.getStringExtra(EXTRA_CITY_CODE))
    }

    private fun homeFragmentFromExtras(): CcmHomeFragment {
        // A malformed ext-info JSON gives null instead of throwing, and the home page then starts
        // without it.
        val extInfo = intent.getStringExtra(EXTRA_EXT_INFO)?.let {
            runCatching { Gson().fromJson<Map<String, String>>(it, object : TypeToken<Map<String, String>>() {}.type) }.getOrNull()
        }
        // Missing extras get defaults. useCache is true only when the extra is absent or "true",
        // so for example "false" or "no" turn the cache off.
        return CcmHomeFragment.newInstance(
            entryScene = intent.getStringExtra(EXTRA_ENTRY_SCENE) ?: SCENE_ENTRY,
            showReason = intent.getStringExtra(EXTRA_SHOW_REASON) ?: REASON_ENTRY,
            source = intent.getStringExtra(EXTRA_SOURCE) ?: "UNKNOWN",
            pageFrom = intent.getStringExtra(EXTRA_PAGE_FROM) ?: "UNKNOWN",
            guideLogin = intent.getStringExtra(EXTRA_GUIDE_LOGIN).toBoolean(),
            trafficId = intent.getStringExtra(EXTRA_TRAFFIC_ID),
            cityCode = intent.getStringExtra(EXTRA_CITY_CODE),
            cityName = intent.getStringExtra(EXTRA_CITY_NAME),
            useCache = intent.getStringExtra(EXTRA_USE_CACHE)?.toBoolean() ?: true,
            extInfo = extInfo
        )
    }

    /**
     * Null when no CcmHomeFragment is attached under TAG_HOME.
     */
    private fun homeFragment(): CcmHomeFragment? = supportFragmentManager.findFragmentByTag(TAG_HOME) as? CcmHomeFragment

    override fun openPage(scene: String, showReason: String, basicInfo: TrafficBasicInfo, type: RedirectTrafficType, useCache: Boolean) {
        CcmLogger.i(TAG, "openPage scene: $scene, traffic: ${basicInfo.trafficId}, type: $type")
        // The activation page (if open) gives way to the home page.
        supportFragmentManager.popBackStackImmediate(TAG_ACTIVATE, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // The pop above runs immediately, so this lookup already sees the stack without the
        // activation entry.
        val home = homeFragment()
        // A missing home page, or one whose view is gone, is replaced by a new one for basicInfo.
        // The new page drops guideLogin and the ext info, and takes source and page-from from the
        // intent.
        if (home == null || home.view == null) {
            supportFragmentManager.beginTransaction().replace(
                containerId,
                CcmHomeFragment.newInstance(scene, showReason, intent.getStringExtra(EXTRA_SOURCE) ?: "UNKNOWN",
                    intent.getStringExtra(EXTRA_PAGE_FROM) ?: "UNKNOWN", false, basicInfo.trafficId,
                    basicInfo.cityCode, basicInfo.cityName, useCache, null),
                TAG_HOME
            ).commit()
            return
        }
        // A live home page reloads in place and keeps its own pageFrom and entrySource.
        home.openPage(scene, showReason, home.pageFrom, basicInfo.trafficId, basicInfo.cityCode, basicInfo.cityName,
            type, home.entrySource, useCache, null)
    }

    override fun handleActivate(params: CcmActivateParams) {
        // With no page to show, the request is logged and dropped, and the current page stays as
        // it is.
        val fragment = activateFragment(params)
        if (fragment == null) {
            CcmLogger.e(TAG, "no activation page for ${params.trafficId}")
            return
        }
        // Added over the home page rather than replacing it, and recorded under TAG_ACTIVATE, so
        // back removes it and openPage can pop it by name.
        supportFragmentManager.beginTransaction().add(containerId, fragment, TAG_ACTIVATE).addToBackStack(TAG_ACTIVATE).commit()
    }

    /** The activation page for [params]. */
    private fun activateFragment(params: CcmActivateParams): Fragment? = CcmActivateFragment.newInstance(params)

    override fun onOpenSuccess(source: String, pageFrom: String, cardInfo: CardInfo, statusInfo: OpenSuccessPageInfo) {
        CcmLogger.i(TAG, "opened ${cardInfo.trafficID} from $source/$pageFrom")
        // Toasts the success title, then reloads the home page for the opened card with useCache
        // false.
        CcmUI.showToast(this, statusInfo.title)
        openPage(SCENE_OPEN_SUCCESS, REASON_ENTRY, cardInfo.parseTrafficBasicInfo(), RedirectTrafficType.OPEN_CARD_SUCCESS, false)
    }

    override fun updateTrafficInfo(info: TrafficBasicInfo) {
        currentTraffic = info
    }

    /** The city switcher: asks the server for the cities with ride codes and lets the user pick one. */
    override fun updateCityName(trafficId: String) {
        CcmNetworkManager.request(SCENE_CITY_LIST, PATH_CITY_LIST, QueryCityListReq.createDefault(), QueryCityListResp::class.java,
            object : ICcmNetworkCallback {
                override fun onSuccess(data: Any?, json: JSONObject?) {
                    // A failed answer, or one of another type, gives an empty list, and then no
                    // dialog opens.
                    val cities = (data as? QueryCityListResp)?.takeIf { it.isSuccess() }?.cityList.orEmpty()
                    // The answer can arrive after the page has started closing; no dialog is shown
                    // then.
                    if (cities.isEmpty() || isFinishing) return
                    AlertDialog.Builder(this@CcmActivity)
                        .setItems(cities.map { it.cityName.orEmpty() }.toTypedArray()) { _, which ->
                            val city = cities[which]
                            // The target has no traffic id, only the picked city, and it goes
                            // through openPage like any other reload.
                            openPage(SCENE_CITY_SWITCH, REASON_CITY_SWITCH,
                                TrafficBasicInfo(trafficId = "", cityCode = city.cityCode.orEmpty(), cityName = city.cityName),
                                RedirectTrafficType.CITY_LIST_CLICK_USE)
                        }
                        .show()
                }

                override fun onError(info: ErrorInfo) {
                    CcmLogger.e(TAG, "city list failed: $info")
                }
            })
    }

    override fun refreshFragment() {
        homeFragment()?.refreshFragment()
    }

    /** The result page opens at once: there is no renderer to prepare it ahead. */
    override fun preRenderTripPage(info: TripPageInfo) {
        CcmHybrid.openUrl(this, info.openLink, null)
    }

    /**
     * The redirect type and the current value become openPage's scene and show reason.
     */
    override fun redirectTraffic(type: String, current: String, target: TrafficBasicInfo, redirectType: RedirectTrafficType) =
        openPage(type, current, target, redirectType)

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Only the last fragment in the manager's list is asked. If it takes the press, the
        // Activity does nothing more; otherwise super pops the back stack or finishes.
        val top = supportFragmentManager.fragments.lastOrNull()
        if (top is IBackPressedListener && top.interceptBackPressed()) return
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }

    @Suppress("DEPRECATION")
    override fun onBackClick() = onBackPressed()

    /**
     * Finishes the whole host, whatever pages are stacked.
     */
    override fun close() = finish()

    companion object {
        private const val TAG = "CcmActivity"
        private const val TAG_HOME = "ccm_home"
        private const val TAG_ACTIVATE = "ccm_activate"
        // Intent extra keys; callers must put every value as a string, since each is read with
        // getStringExtra.
        const val EXTRA_ENTRY_SCENE = "ccm_entry_scene"
        const val EXTRA_SHOW_REASON = "ccm_entry_show_reason"
        const val EXTRA_SOURCE = "source"
        const val EXTRA_PAGE_FROM = "ccm_page_from"
        const val EXTRA_GUIDE_LOGIN = "ccm_guide_login"
        const val EXTRA_TRAFFIC_ID = "traffic_id"
        const val EXTRA_CITY_CODE = "city_code"
        const val EXTRA_CITY_NAME = "city_name"
        const val EXTRA_USE_CACHE = "ccm_use_cache"
        const val EXTRA_EXT_INFO = "ccm_ext_info"
        const val EXTRA_ACTIVATE = "ccm_activate"
        private const val SCENE_ENTRY = "10801"
        private const val REASON_ENTRY = "101"
        private const val SCENE_CITY_LIST = "11001"
        private const val PATH_CITY_LIST = "ccm/v1/toc/city/QueryCityList"
        private const val SCENE_CITY_SWITCH = "10003"
        private const val SCENE_OPEN_SUCCESS = "10004"
        private const val REASON_CITY_SWITCH = "104"
    }
}
