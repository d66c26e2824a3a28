/*
 * Drives the ride-code home page end to end under Robolectric. Each test opens the activity
 * through CcmTestSupport with host-style extras and waits for the card view the page settles on.
 * It then checks that card's type or cardStatus against what CcmBackendState served and recorded.
 * Pushes go in as a topic/data JSON serialised into ByteSyncData bytes, and JS events are
 * published straight to CcmJsEventCenter. Every test relies on setUp resetting the backend state
 * first and on tearDown destroying the pages it opened, so one test's listeners never receive
 * another test's events.
 */
package com.bytedance.caijing.sdk.biz.ccm

import android.widget.Button
import com.android.ttcjpaysdk.base.h5.CJPayH5Activity
import com.android.ttcjpaysdk.stub.backend.CcmBackendState
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.ActivateServiceCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.MainCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.UnderReviewCardView
import com.bytedance.caijing.sdk.biz.ccm.lynx.CcmJsEventCenter
import com.bytedance.caijing.sdk.biz.ccm.push.CcmByteSyncEventCenter
import com.bytedance.caijing.sdk.infra.base.api.bytesync.ByteSyncData
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CcmHomeTest {
    /**
     * JUnit creates a new test instance for each test method, so this support object and its list
     * of opened pages never carry over between tests.
     */
    private val support = CcmTestSupport()

    @Before
    fun setUp() = support.start()

    @After
    fun tearDown() = support.stop()

    /**
     * The extras always include source and ccm_page_from. When trafficId is null the spread adds
     * no pair at all, so the page sees no traffic_id key rather than an empty value.
     */
    private fun open(cityCode: String, trafficId: String?) = support.open(
        "source" to "wallet", "ccm_page_from" to "test", "city_code" to cityCode, *(trafficId?.let { arrayOf("traffic_id" to it) } ?: arrayOf())
    )

    /**
     * The payload is wrapped as {"topic":..., "data":...} and turned into UTF-8 bytes, the form
     * the push event center parses.
     */
    private fun push(topic: String, data: JSONObject) =
        CcmByteSyncEventCenter.onDataUpdate(ByteSyncData(JSONObject().put("topic", topic).put("data", data).toString().toByteArray()))

    @Test
    fun homePageShowsTheActivateCardAndPublishesItsEntryInfo() {
        // The cast fails the test if the page settles on any card other than the activate card for
        // bj_bus.
        val activity = open("110000", "bj_bus")
        val card = support.awaitCard(activity) as ActivateServiceCardView
        assertEquals("北京公交", card.titleText.text.toString())
        // Both !! fail the test if no entry-info publisher is registered or it has nothing yet.
        // The entry must carry status 0 with the traffic id and the source extra passed through
        // unchanged.
        val entry = CcmJsEventCenter.entryInfoPublisher!!.getEntryInfo()!!
        assertEquals(0, entry.status)
        assertEquals("bj_bus", entry.trafficId)
        assertEquals("wallet", entry.source)
        // Requests are logged as "<code> <path>" strings, in order. Here the very first one must
        // carry this code and path prefix, and the other tests match entries by prefix or suffix
        // in the same way.
        assertTrue(CcmBackendState.requests.first().startsWith("10801 /ccm"))
    }

    @Test
    fun mainCardDrawsEachProtocolsCodeAndReportsIt() {
        // Each row pairs a city and traffic with the start its reported QR code must have. The
        // prefixes differ in length, so only the leading part of each code is fixed.
        for ((city, traffic, prefix) in listOf(
            Triple("110000", "bj_metro", "010102030405060708"),
            Triple("120000", "tj_metro", "02"),
            Triple("310000", "sh_metro", "0102030405060708"),
        )) {
            // Cleared on every pass, so firstOrNull below picks up this traffic's report and not
            // the previous row's.
            CcmBackendState.reportedCodes.clear()
            val card = support.awaitCard(open(city, traffic)) as MainCardView
            // await returns the first non-null answer, so this blocks, for up to 10 s, until the
            // page has reported a code.
            val report = support.await { CcmBackendState.reportedCodes.firstOrNull() }
            assertTrue("$traffic: ${report.optString("QrCode")}", report.optString("QrCode").startsWith(prefix))
            // The bitmap is awaited on its own rather than read directly, because it need not be
            // set yet when the report arrives.
            assertNotNull(support.await { card.qrCodeView.bitmap })
            // One use of the cert was spent on the code.
            assertEquals(19, support.await { card.ccm.cardCertManager.get(traffic)?.remainingUseCount?.takeIf { it < 20 } })
        }
    }

    @Test
    fun statusCardsFollowTheTrafficData() {
        // Added before any page opens. Of the rows below, only the last one uses tj_metro.
        CcmBackendState.riskTraffics.add("tj_metro")
        for ((city, traffic, status) in listOf(
            Triple("310000", "sh_ferry", 9), // under review
            Triple("440100", "gz_metro", 4), // arrears
            Triple("440100", "gz_bus", 3), // re-registration hint
            Triple("330100", "none", 2), // no service in the city
            Triple("500", "none", 10), // server error
            Triple("120000", "tj_metro", 7), // traffic at risk: service stopped
        )) {
            // Each row opens a new activity. awaitCard without a status takes the last card past
            // loading. "none" is passed as a real string, so a traffic_id key is always sent here.
            assertEquals("$city/$traffic", status, support.awaitCard(open(city, traffic)).cardStatus)
        }
    }

    @Test
    fun certAnswersShowTheirCards() {
        // The same backend record is mutated between rows, so each open sees the answer set just
        // before it. Passing the status to awaitCard makes it wait for that exact card, so a
        // mismatch shows up as the 10 s timeout rather than as a failed assertEquals.
        val traffic = CcmBackendState.traffic("bj_metro")!!
        for ((answer, status) in listOf("error" to 6, "server_cmd" to 12, "BLACK_USER" to 7, "CHECK_PWD" to 5)) {
            traffic.certAnswer = answer
            assertEquals(answer, status, support.awaitCard(open("110000", "bj_metro"), status).cardStatus)
        }
    }

    @Test
    fun revokingTheCloseReopensTheCard() {
        val activity = open("310000", "sh_ferry")
        val card = support.awaitCard(activity) as UnderReviewCardView
        // The button is found by its raw view id. After the click, the same activity must show a
        // status 1 MainCardView, and the revoke request must appear in the log.
        card.findViewById<Button>(1174798429).performClick()
        assertTrue(support.awaitCard(activity, 1) is MainCardView)
        assertTrue(CcmBackendState.requests.any { it == "18001 /ccm/v1/toc/user/RevokeCloseCCM" })
    }

    @Test
    fun deleteAllCertPushOfTheUserClearsTheCachesAndRefreshes() {
        val activity = open("110000", "bj_metro")
        // Waiting for status 1 first means the bj_metro cert has been requested before the cache
        // is read.
        support.awaitCard(activity, 1)
        val ccm = activity.ccm
        assertNotNull(support.await { ccm.cardCertManager.get("bj_metro") })
        val data = JSONObject().put("OpCode", "delete_all_cert").put("TrafficIds", JSONArray().put("bj_metro"))
        // JSONObject.put mutates data in place, so the second push below reuses the same OpCode
        // and TrafficIds with only Uid replaced. This first push is for another uid, so after
        // idling the cert must still be cached.
        push("QrcodePushEvent", data.put("Uid", "someone else"))
        support.idle()
        assertNotNull(ccm.cardCertManager.get("bj_metro"))
        // The count of " /ccm/" requests is taken before the matching push. The await below then
        // ends only when at least one new such request has arrived, and the newest must carry code
        // 10013.
        val queries = CcmBackendState.requests.count { it.endsWith(" /ccm/") }
        push("QrcodePushEvent", data.put("Uid", CcmTestSupport.USER))
        support.await { CcmBackendState.requests.count { it.endsWith(" /ccm/") }.takeIf { it > queries } }
        assertTrue(CcmBackendState.requests.last { it.endsWith(" /ccm/") }.startsWith("10013 "))
    }

    @Test
    fun tripActionPushOpensTheResultPageOnlyInTime() {
        val activity = open("110000", "bj_metro")
        support.awaitCard(activity, 1)
        // Whole seconds, matching the unit scanTime is put in here.
        val now = System.currentTimeMillis() / 1000
        val data = JSONObject().put("scanTime", now - 100).put("controlTimeInterval", 30)
            .put("tripActionOpenLink", "https://api.service.example/ccm/trip_result").put("trafficId", "bj_metro")
        // With scanTime 100 s ago and a 30 s interval, this push is out of the window and starts
        // nothing. The second push, with scanTime now, must start the hybrid page at the link.
        // nextStartedActivity is read without idling, so the start has to happen during the push
        // call.
        push("TripActionNotify", data)
        assertNull(shadowOf(activity).nextStartedActivity)
        push("TripActionNotify", data.put("scanTime", now))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CJPayH5Activity::class.java.name, started.component!!.className)
        assertEquals("https://api.service.example/ccm/trip_result", started.getStringExtra(CJPayH5Activity.KEY_URL))
    }

    @Test
    fun repaymentJsEventRelaunchesTheTraffic() {
        val activity = open("440100", "gz_metro")
        support.awaitCard(activity, 4)
        // Arrears are cleared on the backend record before the event, so the relaunch finds the
        // traffic usable and the page moves from status 4 to status 1.
        CcmBackendState.traffic("gz_metro")!!.arrearsCount = 0
        CcmJsEventCenter.publishJsEvent("ccm_event_order_pay_succeed", mapOf("order" to "1"))
        assertTrue(support.awaitCard(activity, 1) is MainCardView)
        assertTrue(CcmBackendState.requests.any { it.startsWith("10007 /ccm") })
    }

    @Test
    fun recommendDialogSwitchesToTheLocatedCity() {
        // The backend recommends 310000, while the saved usage record points at Beijing, so the
        // page first shows the Beijing card.
        CcmBackendState.recommendCityCode = "310000"
        // The last traffic used, as an earlier visit kept it.
        val record = TrafficBasicInfo("bj_metro", "北京地铁", "110000", "北京")
        // The preferences file name ends in the user id, and the record is stored as Gson JSON of
        // TrafficBasicInfo under "usage_record". commit() writes synchronously, before the page
        // opens.
        support.app.getSharedPreferences("cj_pay_ccm_${CcmTestSupport.USER}", 0).edit().putString("usage_record", Gson().toJson(record)).commit()
        // No city_code or traffic_id extras are given, so the page has only the saved record and
        // the recommendation to go on.
        val activity = support.open("source" to "wallet")
        support.awaitCard(activity, 1)
        val dialog = support.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } } as com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
        // The right button accepts the switch. The await below ends only when the last card is a
        // MainCardView for sh_metro.
        dialog.rightButton.performClick()
        val card = support.await { support.cards(activity.window.decorView).lastOrNull()?.takeIf { (it as? MainCardView)?.basicInfo?.trafficId == "sh_metro" } }
        assertEquals("上海", (card as MainCardView).basicInfo.cityName)
    }
}
