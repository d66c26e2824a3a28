/*
 * Throttles clicks per listener instance, because the last passed time is a field of each
 * instance. CJPayBasicUtils.isClickValid, in contrast, is shared by the whole process.
 */
package com.android.ttcjpaysdk.base.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes a click to {@link #doClick} only when at least {@link #INTERVAL_MS}
 * have gone by since the last click it passed. Written in Java so that subclasses may declare the
 * view parameter as nullable or not.
 */
public abstract class CJPayDebouncingOnClickListener implements View.OnClickListener {
    public static final long INTERVAL_MS = 500L;

    private long lastClickTime = 0L;

    /**
     * Final so that subclasses cannot skip the throttle; they put their action in doClick.
     */
    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0L && now - lastClickTime < INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        doClick(v);
    }

    public abstract void doClick(View v);
}
