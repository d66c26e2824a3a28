/*
 * Runs one SDK entry point end to end on the JVM. main stores the entry name and JSON input in
 * system properties and runs the Host test class through JUnitCore, so that Robolectric supplies
 * the Android environment. Host.run starts CJPayBackendStub when no server URL is set, initialises
 * the SDK and registers the account service. It then prepares network and media-store shadows and
 * dispatches on the text before the colon of the entry. idle and advance pump the main looper,
 * while show, printDialog, findEditText and printTexts open a started activity and dump its
 * visible texts.
 */
package com.android.ttcjpaysdk.example

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.ContentUris
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.android.ttcjpaysdk.base.h5.CJPayH5Activity
import com.android.ttcjpaysdk.base.h5.cjjsb.CJJSBDispatcher
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.clientdecision.CJPayIntelligenceService
import com.android.ttcjpaysdk.integrated.counter.component.config.PayType
import com.android.ttcjpaysdk.integrated.counter.component.view.std.StdATPayViewProvider
import com.android.ttcjpaysdk.integrated.counter.component.view.std.StdBasePayViewProvider
import com.android.ttcjpaysdk.integrated.counter.component.view.std.StdDYPayViewProvider
import com.android.ttcjpaysdk.integrated.counter.data.PayComponentBean
import com.bytedance.lynx.stub.LynxPageStandIn
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import com.bytedance.caijing.sdk.infra.base.api.bytesync.ByteSyncData
import com.bytedance.caijing.sdk.infra.base.api.trip.ICJTripService
import com.bytedance.caijing.sdk.infra.base.api.trip.sidebar.HostSideBarContext
import com.bytedance.caijing.sdk.infra.base.api.trip.sidebar.IHostSideBarAbility
import com.bytedance.caijing.sdk.infra.base.api.trip.TripContext
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.api.account.CJAccountService
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.ttcjpaysdk.code.common.router.CJPayCodeRouter
import org.json.JSONArray
import org.json.JSONObject
import com.bytedance.caijing.sdk.biz.ccm.CcmActivity
import com.android.ttcjpaysdk.base.router.CJPayRouterAPI
import com.bytedance.caijing.sdk.biz.ccm.push.CcmByteSyncEventCenter
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.ByteArrayOutputStream
import java.time.Duration

/**
 * The host's part, run under Robolectric: it calls the SDK's init once, then one SDK entry named
 * on the command line, and prints what came back. The SDK's server is the backend stand-in, started
 * here on a free loopback port unless -Dcjpay.server names one. For every entry the device is online, has an
 * album (the bytes it received are printed after the entry), and the host's user (HostAccountService's) is
 * logged in, or the user that the input's "uid" names.
 *
 *   activity:<Activity class>   JSON input: its keys become string extras; opened through CJPayRouterAPI; "password"
 *                               (one or a list): typed into the page's text field in turn; "back": true, back pressed
 *   bridge:<method name>        JSON input: the method's params
 *   page:<method name>          JSON input: {"url", "host_info", "params", "password"}: a page of the SDK's H5 container,
 *                               opened for host_info (CJPayHostInfo.toJson), calls the bridge method with params
 *                               ("password": typed into the password dialog the method shows)
 *   trip:openTripPage           JSON input: {"schema": ..., "process_id": ...}
 *   pi:<retain type>            JSON input: the decision params (task_name/task_group for the engine task)
 *   provider:dy|wx|alipay       JSON input: a pay component bean (pay_params: what the pay starts with)
 *   trip:sidebar                JSON input: a ByteSync push for the trip topic, sent first (optional)
 *   bindcard:start              JSON input: {"biz_type", "source_type", "schema", "host_info", "pay_configs",
 *                               "lynx_result"}: the bind-card service opens the Lynx page, which closes with lynx_result;
 *                               with "native": true it runs the native flow instead ("password": typed into the check)
 *   outer:pay                   JSON input: {"token", "order": {trade_name, trade_amount, merchant_name,
 *                               min_sdk_version}, "action": "pay" | "back"}: the outer pay entry with the token
 *   ccm:push                    JSON input: {"extras": the ride-code page's string extras, "push": {"topic", "data"},
 *                               "uid": the logged-in user (optional)}: the page opens, then the host's ByteSync push arrives
 *   code:<sslocal://codepay/... scheme>  JSON input: {"uid": the logged-in user (optional)}: the pay-code router opens it
 */
object HostExample {
    @JvmStatic
    fun main(args: Array<String>) {
        // System properties carry the arguments into the test class, which JUnit constructs itself
        // without parameters; a missing argument becomes an empty string.
        System.setProperty("cjpay.entry", args.getOrElse(0) { "" })
        System.setProperty("cjpay.input", args.getOrElse(1) { "" })
        // The host code sits in a test method because RobolectricTestRunner sets up its Android
        // environment only for a JUnit run.
        val result = JUnitCore.runClasses(Host::class.java)
        result.failures.forEach { println(it.trace) }
        // Each failure's stack trace is printed first; the exit status is 0 only when the test
        // passed.
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    class Host {
        @Test
        fun run() {
            // backend stays null when a server URL is already set, so the finally block only ever
            // stops a stub started here.
            val backend = CJPayBackendStub().takeIf { CJPayParamsUtils.serverUrl.isNullOrEmpty() }
            // start returns the port the stub listens on; the SDK is pointed at it over loopback
            // before CJPaySdkInit.init runs.
            backend?.let { CJPayParamsUtils.serverUrl = "http://127.0.0.1:${it.start()}" }
            // The Robolectric Application for this test run; every entry below uses it as its
            // context.
            val app = RuntimeEnvironment.getApplication()
            CJPaySdkInit.init(app)
            val account = HostAccountService()
            // The same instance also supplies the default host user id when CJEnv is set up.
            CJServiceManager.register(CJAccountService::class.java, account)
            // A missing property gives an empty entry, which matches no branch and prints the
            // usage line.
            val entry = System.getProperty("cjpay.entry").orEmpty()
            // An empty or missing input becomes {}; text that is not valid JSON throws
            // JSONException here, failing the test before any entry runs.
            val input = JSONObject(System.getProperty("cjpay.input").orEmpty().ifEmpty { "{}" })
            // The host's user is logged in (input.uid may name another), and the device is on the internet.
            CJEnv.init(app, hostUserId = input.optString("uid", account.allUidList().first()))
            val cm = app.getSystemService(ConnectivityManager::class.java)
            // The active network is given a capability set that holds only
            // NET_CAPABILITY_INTERNET.
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
                .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
            // The device's album: what the SDK writes to the media store's first image uris lands here.
            val album = ByteArrayOutputStream()
            (0L..9L).forEach { shadowOf(app.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it), album) }
            // substringAfter and substringBefore both return the whole entry when it has no colon;
            // for example "code" gives name "code" and the key "code", while "bridge:pay" gives
            // key "bridge" and name "pay".
            val name = entry.substringAfter(':')
            try {
                when (entry.substringBefore(':')) {
                    "activity" -> {
                        // opened as the host opens an SDK page: through the SDK's router, with string extras
                        @Suppress("UNCHECKED_CAST")
                        val route = CJPayRouterAPI.getInstance().build(Class.forName(name) as Class<out Activity>)
                        // password and back are removed before the remaining keys become string
                        // extras, so neither ever reaches the page's intent.
                        val typed = input.remove("password")
                        // Only a JSON boolean true counts; a string "true" is not equal to true.
                        val back = input.remove("back") == true
                        // optString turns numbers and nested objects into their text, so every
                        // extra arrives as a string.
                        input.keys().forEach { route.withString(it, input.optString(it)) }
                        // Robolectric records the started intent rather than launching it; the
                        // next line takes it from that queue.
                        route.navigation(app)
                        // A JSON array of passwords becomes a list typed in order, e.g. ["1","2"]
                        // gives two typing rounds; a single value becomes a one-item list, and no
                        // password gives an empty list.
                        show(shadowOf(app).nextStartedActivity, (typed as? JSONArray)?.let { a -> List(a.length()) { a.optString(it) } }
                            ?: listOfNotNull(typed?.toString()), back)
                    }
                    "bridge" -> {
                        // The answer may arrive during the call or later through the main looper,
                        // which idle then runs.
                        CJJSBDispatcher.call(app, name, input) { println("answer: $it") }
                        idle()
                        // a page the method opened (H5 container, bank sign page, ...)
                        shadowOf(app).nextStartedActivity?.let { show(it) }
                    }
                    "page" -> {
                        // a page in the SDK's H5 container, opened for input.host_info, calls the bridge method
                        val page = Robolectric.buildActivity(CJPayH5Activity::class.java, Intent(app, CJPayH5Activity::class.java)
                            .putExtra(CJPayH5Activity.KEY_URL, input.optString("url"))
                            .putExtra(CJPayH5Activity.KEY_HOST_INFO, input.optJSONObject("host_info")?.toString() ?: "{}")).setup().get()
                        // The params go in as JSON text, "{}" when absent, together with the
                        // literal "1" as the third argument.
                        page.callBridge(name, input.optJSONObject("params")?.toString() ?: "{}", "1")
                        // idle runs before looking for a dialog, so a dialog the method shows has
                        // been created by then.
                        idle()
                        // a password the method asks for in a dialog is typed into it and confirmed
                        (ShadowAlertDialog.getLatestAlertDialog() as? AlertDialog)?.takeIf { it.isShowing && input.has("password") }?.let {
                            // The first shown EditText in the dialog gets the password; the
                            // positive button confirms it, and idle lets the method answer.
                            findEditText(it.window!!.decorView)?.setText(input.optString("password"))
                            it.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                            idle()
                        }
                        // The answer printed is the last JavaScript the page's WebView evaluated.
                        shadowOf(page.webView).lastEvaluatedJavascript?.let { println("answer: $it") }
                        shadowOf(page).nextStartedActivity?.let { show(it) }
                    }
                    "pi" -> {
                        // the client retain decision of the retain type named, on the input params
                        val end = System.currentTimeMillis() + 3000
                        // Polls every 10 ms for at most about three seconds; once the deadline
                        // passes the task runs anyway, available or not.
                        while (!CJPayIntelligenceService.isAvailable && System.currentTimeMillis() < end) Thread.sleep(10)
                        // valueOf throws for an unknown retain type name, which fails the test and
                        // prints its trace.
                        val type = CJPayIntelligenceService.CJPayRetainType.valueOf(name)
                        // An empty or missing task_name or task_group is passed as null.
                        val result = CJPayIntelligenceService.executePiTask(type, input, input.optString("task_name", "").ifEmpty { null }, input.optString("task_group", "").ifEmpty { null })
                        println("success=${result.isSuccess} data=${result.data}")
                    }
                    "provider" -> {
                        // a pay-type provider of the standard cashier for the pay component bean given, and its pay
                        val bean = CJPayJsonParser.fromJson(input, PayComponentBean::class.java)
                        // "dy" picks StdDYPayViewProvider; any other name must equal some
                        // PayType's ptcode, otherwise first throws NoSuchElementException.
                        val provider: StdBasePayViewProvider<*> = if (name == "dy") StdDYPayViewProvider(bean)
                        else StdATPayViewProvider(bean, PayType.values().first { it.ptcode == name })
                        println("method=${provider.payMethodDesc} promotion=${provider.promotionDesc} confirm=${provider.tradeConfirmButtonLabel}")
                        println("pay params=${provider.payParams} biz params=${provider.getDynamicBizParams()}")
                        // Set before startPay so that the result of this pay is printed.
                        CJPayCallBackCenter.getInstance().setPayResultCallback { println("pay result: $it") }
                        provider.startPay(null, input.optJSONObject("pay_params"), { println("pay answered: $it") })
                        idle()
                        // Reports the code of the last Lynx page in openPages, if the pay opened
                        // any.
                        LynxPageStandIn.openPages.lastOrNull()?.let { println("pay flow ${it.code} opened") }
                    }
                    "trip" -> if (name == "openTripPage") {
                        val service = CJServiceManager.getServiceNonNull(ICJTripService::class.java)
                        // A missing schema or process_id becomes an empty string.
                        service.openTripPage(app, TripContext(input.optString("schema"), input.optString("process_id")))
                        shadowOf(app).nextStartedActivity?.let { show(it) }
                    } else if (name == "sidebar") {
                        val service = CJServiceManager.getServiceNonNull(ICJTripService::class.java)
                        // An empty input object sends no push; otherwise the whole input, encoded
                        // as UTF-8 JSON bytes, is the ByteSync data.
                        if (input.length() > 0) service.getTripByteSync().onDataUpdate(ByteSyncData(input.toString().toByteArray()))
                        val sidebar = service.getTripSidebarComponent()
                        sidebar.init(HostSideBarContext(app, HostSideBarContext.ComponentUiType("trip"), null), object : IHostSideBarAbility {
                            override fun setSubTitle(subTitle: String?) = println("subtitle: $subTitle")
                        })
                        // The lifecycle calls are made in this fixed order, and idle then runs
                        // what they posted before the query params are read.
                        sidebar.onViewCreated()
                        sidebar.onSideBarOpen()
                        sidebar.onSideBarShow()
                        sidebar.onComponentShow()
                        idle()
                        println("append query params: ${sidebar.getAppendQueryParams()}")
                    }
                    "bindcard" -> BindCardHost.start(app, input, ::idle, ::show)
                    "outer" -> OuterPayHost.start(app, input, ::idle)
                    "ccm" -> if (name == "push") {
                        // the ride-code page open for input.extras gets the host's ByteSync push input.push
                        val route = CJPayRouterAPI.getInstance().build(CcmActivity::class.java)
                        // Extras apply only when given as an object, each value as a string.
                        input.optJSONObject("extras")?.let { extras -> extras.keys().forEach { route.withString(it, extras.optString(it)) } }
                        route.navigation(app)
                        // The intent the router started is built into the activity by hand,
                        // because Robolectric only records started activities.
                        val activity = Robolectric.buildActivity(CcmActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
                        // idle runs once after the page is set up and again after the push, so its
                        // setup and then its reaction to the push have run before the texts are
                        // printed.
                        idle()
                        // Without a push object the ByteSync data is an empty byte array.
                        CcmByteSyncEventCenter.onDataUpdate(ByteSyncData(input.optJSONObject("push")?.toString().orEmpty().toByteArray()))
                        idle()
                        println("pushed ${input.optJSONObject("push")?.optString("topic")}")
                        printTexts(activity.window.decorView)
                    }
                    "code" -> {
                        // a user with Bluetooth on who once allowed the NFC pay's advertising
                        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
                        // The permission is granted to the Robolectric application, so permission
                        // checks through it pass.
                        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE)
                        // The router gets a null context and the whole scheme; its return value is
                        // printed as it comes.
                        println("routed: ${CJPayCodeRouter.routeToTargetPage(null, name)}")
                        // advance runs before the started intent is read, so a page opened after a
                        // delay is already in the queue.
                        advance()
                        shadowOf(app).nextStartedActivity?.let { intent ->
                            @Suppress("UNCHECKED_CAST")
                            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
                            // These are the same steps as show, but with advance instead of idle,
                            // so that timed steps of the code page run.
                            val activity = Robolectric.buildActivity(cls, intent).setup().get()
                            advance()
                            println("opened ${activity.javaClass.name}, finishing=${activity.isFinishing}")
                            printTexts(activity.window.decorView)
                        }
                    }
                    else -> println("usage: activity:<class> | bridge:<name> | page:<name> | trip:openTripPage | trip:sidebar | bindcard:start | ccm:push | code:<scheme>, with JSON input")
                }
                // Printed after whichever entry ran, and only when at least one byte reached the
                // album.
                if (album.size() > 0) println("album: ${album.size()} bytes")
            } finally {
                // Runs even when the entry threw, so a stub started here is always stopped.
                backend?.stop()
            }
        }

        private fun idle() {
            // Twenty rounds with a 100 ms real sleep between them, about two seconds, give work on
            // other threads time to post back before the main looper is drained again.
            repeat(20) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(100)
            }
        }

        /** Runs the main looper with its clock going along, so delayed steps (retries, polling) run. */
        private fun advance() {
            // Thirty rounds of 100 ms looper time each, 3 s on the simulated clock, with 50 ms
            // real sleeps between them, about 1.5 s of wall time.
            repeat(30) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
            }
        }

        /**
         * Opens the page of [intent]; each of [typed] is then typed into the page's text field in turn, and
         * with [back] the user presses back (printing the dialog that shows).
         */
        private fun show(intent: Intent, typed: List<String> = emptyList(), back: Boolean = false) {
            // The intent must name an explicit component; its class is loaded by name and built
            // with that same intent, so the page reads the extras it was started with.
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            idle()
            println("opened ${activity.javaClass.name}, finishing=${activity.isFinishing}")
            // Typing stops once the page is finishing; each round prints the texts before typing,
            // moves the clock on, then reports finishing and any showing dialog.
            typed.forEach { text ->
                if (activity.isFinishing) return@forEach
                printTexts(activity.window.decorView)
                findEditText(activity.window.decorView)?.setText(text)
                advance()
                println("typed $text, finishing=${activity.isFinishing}")
                printDialog()
            }
            // Back is pressed only on a page that is still open after typing, and only after the
            // clock has moved on so that pending steps have run.
            if (back && !activity.isFinishing) {
                advance()
                @Suppress("DEPRECATION") activity.onBackPressed()
                idle()
                println("pressed back, finishing=${activity.isFinishing}")
                printDialog()
            }
            // A page that ended with a result (e.g. the unified cashier's payment result code) prints it.
            if (activity.isFinishing) println("result code: ${shadowOf(activity).resultCode}")
            // The page's texts are printed last, even for a page that is finishing.
            printTexts(activity.window.decorView)
        }

        /** The texts of the dialog that shows, if one does. */
        private fun printDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("dialog:")
            printTexts(it.window!!.decorView)
        }

        /**
         * The search goes depth first through children in index order, and the first shown
         * EditText wins; a hidden EditText yields null, so its siblings are still searched.
         */
        private fun findEditText(view: View): EditText? = (view as? EditText)?.takeIf { it.isShown }
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findEditText(g.getChildAt(it)) } }

        private fun printTexts(view: View, depth: Int = 0) {
            // A view that is not VISIBLE is skipped together with its whole subtree.
            if (view.visibility != View.VISIBLE) return
            // Each level of nesting indents two more spaces; Compose semantics texts print at the
            // depth of their host view.
            if (view is TextView && view.text.isNotEmpty()) println("  ".repeat(depth) + view.text)
            if (view is WebView) println("  ".repeat(depth) + "web page: ${view.url}")
            // A Compose page prints the texts of its semantics tree.
            if (view is RootForTest) view.semanticsOwner.getAllSemanticsNodes(false).forEach { n ->
                n.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  ".repeat(depth) + it.text) }
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), depth + 1)
        }
    }
}
