/*
 * Shared setup for the code tests. start resets CodeBackendState, starts a CJPayBackendStub,
 * points CJPayParamsUtils.serverUrl at it, initializes the SDK and CJEnv with a user id, and
 * returns a fresh activity. Tests call start in @Before and stop in @After; stopServer can be
 * called between them to make requests fail. await and nextStarted let tests wait on asynchronous
 * work by pumping the main looper.
 */
package com.bytedance.ttcjpaysdk.code

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.android.ttcjpaysdk.stub.backend.CodeBackendState
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The SDK init against the backend stand-in, with user [UID] logged in, and waits on the main looper. */
object CodeTestSupport {
    const val UID = "10086"
    /**
     * Set by start and cleared by stop; null outside that span.
     */
    private var stub: CJPayBackendStub? = null

    /** Starts the backend and the SDK, logs [uid] in, and opens a host page (the current activity). */
    fun start(uid: String = UID): Activity {
        // Reset happens first, so backend state that an earlier test changed does not carry over.
        // It happens only here, so within one test that state persists from step to step.
        CodeBackendState.reset()
        stub = CJPayBackendStub().also { it.start() }
        CJPayParamsUtils.serverUrl = stub!!.baseUrl
        val app = RuntimeEnvironment.getApplication()
        CJPaySdkInit.init(app)
        CJEnv.init(app, hostUserId = uid)
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Stops the backend but keeps its address, so requests fail as unreachable. */
    fun stopServer() {
        stub?.stop()
    }

    fun stop() {
        stub?.stop()
        stub = null
        // Clearing serverUrl undoes the redirection that start set up.
        CJPayParamsUtils.serverUrl = null
    }

    /** Runs the main looper, its clock going with real time, until [result] gives a value (10 s at most). */
    fun <T> await(result: () -> T?): T {
        // Each round advances the looper by 10 ms, checks result, then sleeps 10 ms so work on
        // other threads can post back. The first non-null value is returned; null keeps it waiting
        // until 10 000 ms have passed, then it fails.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            result()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("nothing within 10 s")
    }

    /** The next activity started from page [from], built and shown. */
    fun <T : Activity> nextStarted(from: Activity, cls: Class<T>): T {
        val intent: Intent = await { shadowOf(from).nextStartedActivity }
        // If a different activity was started, check throws IllegalStateException naming the
        // component that was actually started.
        check(intent.component?.className == cls.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }
}
