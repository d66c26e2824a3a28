/*
 * BaseTripLogger subclass holding one shared, atomically updated flag.
 */
package com.bytedance.caijing.sdk.biz.trip.bizpage.trip.logger;

import com.bytedance.caijing.sdk.biz.trip.base.BaseTripLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public final class TripPageLogger extends BaseTripLogger {
    public static final class Companion {}

    static {
        new Companion();
    }

    /**
     * Starts true; AtomicBoolean lets threads read and change it without locking.
     */
    public final AtomicBoolean shouldLog = new AtomicBoolean(true);
}
