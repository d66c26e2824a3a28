/*
 * Image-load callback for a tab icon that is reloaded when the tab's selection changes: success
 * does nothing, and a failure logs the throwable's message as an error under the TripTabLayout
 * tag.
 */
package com.bytedance.caijing.sdk.biz.ccm.trip.view

import android.graphics.drawable.Animatable
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.infra.base.api.fresco.ImageLoadListener

class TabViewSetSelectedImageListener  : ImageLoadListener {
  override fun onFinalImageSet(path: String?, animatable: Animatable?) {
  }


  override fun onFailure(path: String?, throwable: Throwable?) {
    CcmLogger.error(
      "TripTabLayout",
      "tab icon load fail: ${throwable?.message}"
    )
  }

}
