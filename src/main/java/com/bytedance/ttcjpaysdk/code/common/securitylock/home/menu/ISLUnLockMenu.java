/*
 * An unlock menu that can be shown and checked for visibility; MenuCallback reports confirm or
 * cancel.
 */
package com.bytedance.ttcjpaysdk.code.common.securitylock.home.menu;

public interface ISLUnLockMenu {
    void show();
    boolean isShowing();
    public interface MenuCallback {
       void onConfirm();
       void onCancel();
    }
}
