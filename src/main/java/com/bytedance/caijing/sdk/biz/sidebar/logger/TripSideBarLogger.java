/*
 * Measures each opening of the side bar as a Session. onSideBarOpen starts one with the open time,
 * onComponentClick stamps the first click and counts clicks, and onSideBarClose stamps the close
 * time, reports the durations and click count as "trip_sidebar_once_open_monitor" and clears the
 * session. The other lifecycle callbacks do nothing. Clicks with no open session are ignored, and
 * a close without an open still sends the event, with null parameters.
 */
package com.bytedance.caijing.sdk.biz.sidebar.logger;

import com.bytedance.caijing.sdk.biz.trip.base.BaseTripLogger;
import com.bytedance.caijing.sdk.infra.base.api.trip.sidebar.IHostSidebarLifecycle;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class TripSideBarLogger extends BaseTripLogger implements IHostSidebarLifecycle {
    public Session session;

    public final void onViewCreated() {
    }

    public final void onSideBarShow() {
    }

    public final void onSideBarHide() {
    }

    public final void onComponentShow() {
    }

    public final void onComponentWillClick() {
    }

    public final void onComponentClick() {
        if (this.session != null) {
            Session session = this.session;
            if (session != null) {
                // Only the first click of a session sets the time, since it starts at -1.
                if (session.firstClickTimeMs < 0L) {
                    session.firstClickTimeMs = System.currentTimeMillis();
                }
                ++session.clickCount;
            }
        }
    }

    public final void onComponentHide() {
    }

    public final void onSideBarOpen() {
        Session newSession = new Session();
        // A new Session always starts at -1, so this always records the open time.
        if (newSession.openTimeMs <= 0L) {
            newSession.openTimeMs = System.currentTimeMillis();
        }

        this.session = newSession;
    }

    public final void onSideBarClose() {
        Session current = this.session;
        if (current != null && current.closeTimeMs <= 0L) {
            current.closeTimeMs = System.currentTimeMillis();
        }

        Session closing = this.session;
        Map eventParams = null;
        if (closing != null) {
            long closeTime = closing.closeTimeMs;
            Pair[] pairs = new Pair[3];
            // Example: opened at 1000 and closed at 4000 gives 3000; -1 if the close time was
            // never set.
            pairs[0] = TuplesKt.to("open_to_close_duration", closeTime > 0L ? closeTime - closing.openTimeMs : -1L);
            long firstClickTime = closing.firstClickTimeMs;
            // A first click at 1500 after opening at 1000 gives 500; -1 when nothing was clicked.
            pairs[1] = TuplesKt.to("first_click_duration", firstClickTime > 0L ? firstClickTime - closing.openTimeMs : -1L);
            pairs[2] = TuplesKt.to("click_count", closing.clickCount);
            eventParams = MapsKt.mutableMapOf(pairs);
        }

        this.onEvent("trip_sidebar_once_open_monitor", eventParams);
        // Clearing means later clicks are ignored until the next open.
        this.session = null;
    }

    /**
     * Times are epoch milliseconds, with -1 meaning not yet recorded.
     */
    public static final class Session {
        public long openTimeMs = -1L;
        public long closeTimeMs = -1L;
        public long firstClickTimeMs = -1L;
        public int clickCount = 0;
    }

    static {
        new TripSideBarLogger.Companion();
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
