/*
 * Groups the verify component's MVP view type, which only extends SLBaseView, under one contract
 * interface.
 */
package com.bytedance.ttcjpaysdk.code.common.securitylock.home;

import com.bytedance.ttcjpaysdk.code.common.securitylock.base.mvp.SLBaseView;

public interface SLVerifyComponentContract {
    /**
     * Adds no members; it only gives the verify component its own view type.
     */
    public interface ISLVerifyComponentView extends SLBaseView {
    }
}
