/*
 * Declares the host hooks the SDK calls: the activity stack, background listeners, the start-up
 * monitor, and the upgrade dialog, which has a Java default body.
 */
package com.bytedance.caijing.sdk.infra.base.api.env;

import android.app.Activity;

import java.util.List;

/**
 * What the host app offers the SDK. Registered by the host when it has one.
 * Java, so that Kotlin callers use both getActivityStack() and activityStack.
 */
public interface CJHostService {
    /** The host's open activities, oldest first. */
    List<Activity> getActivityStack();

    void addAppBackGroundListener(OnAppBackGroundListener listener);

    void removeAppBackGroundListener(OnAppBackGroundListener listener);

    /** Ends the host's start-up performance measurement. */
    void stopApmStartUpMonitor();

    /**
     * Shows the host's app-upgrade dialog ({@code errMsg} tells why an upgrade is needed) and tells
     * {@code callback} whether it could open and when it closes. A host without one cannot open it.
     */
    default void showUpdateDialog(Activity activity, String errMsg, IHostUpdateDialogCallback callback) {
        // The default reports at once that the dialog cannot open, passes errMsg back, and never
        // calls onDialogDismiss.
        callback.canOpenDialog(false, errMsg);
    }
}
