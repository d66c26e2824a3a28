/*
 * Security-lock page contract whose view reports whether it is locked and can refresh itself.
 */
package com.bytedance.ttcjpaysdk.code.common.securitylock.home;

import com.bytedance.ttcjpaysdk.code.common.securitylock.base.mvp.SLBaseView;

public interface SecurityLockActivityContract {
    public interface ISLActivityView extends SLBaseView {
        boolean isLocked();
        void refreshView();
    }
}
