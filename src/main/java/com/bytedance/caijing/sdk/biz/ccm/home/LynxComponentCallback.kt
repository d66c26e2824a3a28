/*
 * Receives a newly created Lynx component and keeps it on the fragment only while the fragment is
 * added and not detached. Otherwise it releases the component at once, so a page that is gone
 * never holds it.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import com.android.ttcjpaysdk.base.service.ICJLynxComponent
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger

class LynxComponentCallback(private val fragment: CcmHomeFragment) : (ICJLynxComponent) -> Unit {
    override fun invoke(component: ICJLynxComponent) {
        if (fragment.isAdded && !fragment.isDetached) {
            fragment.lynxComponent = component
        } else {
            CcmLogger.i("CcmHomeFragment", "Fragment 已经销毁，release LynxCard")
            component.release()
        }
    }
}
