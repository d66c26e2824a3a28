/*
 * Carries two independent flags that tell subscribers what kind of H5 page closed; both are fixed
 * at construction and only read back through the getters.
 */
package com.android.ttcjpaysdk.base.framework.event;

import com.android.ttcjpaysdk.base.eventbus.BaseEvent;

/**
 * Sent when an H5 page opened by the SDK is closed. The flags tell which kind of page it was: one
 * opened from a bullet (JS-bridge) call, or the face-verify H5 page. Java getters, so Kotlin reads
 * them both as {@code event.isFromBullet} and {@code event.isFromBullet()}.
 */
public class CJPayFinishH5ActivityEvent extends BaseEvent {
    /**
     * Both false means the page was neither a bullet page nor the face-verify page.
     */
    private final boolean fromBullet;
    private final boolean fromFaceH5;

    public CJPayFinishH5ActivityEvent(boolean fromBullet, boolean fromFaceH5) {
        this.fromBullet = fromBullet;
        this.fromFaceH5 = fromFaceH5;
    }

    public boolean isFromBullet() {
        return fromBullet;
    }

    public boolean isFromFaceH5() {
        return fromFaceH5;
    }
}
