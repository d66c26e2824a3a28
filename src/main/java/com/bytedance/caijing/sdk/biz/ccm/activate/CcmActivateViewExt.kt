/*
 * Small extension functions let the activation page drive the toolbar, image stubs, strings and
 * activate button through names of its own. Each one is a one-line delegate to the widget's
 * method.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmAnimateFragment
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmToolbar
import com.bytedance.caijing.sdk.biz.ccm.widget.ImageViewStub
import com.bytedance.caijing.sdk.infra.base.api.fresco.ImageLoadListener
import com.bytedance.caijing.sdk.infra.base.api.fresco.ImageOptions

// What the activation page asks of the shared ride-code widgets: the toolbar's back icon (on its
// left) and title image, the background image's options and load, the page's strings.

internal fun CcmToolbar.setIcon(@DrawableRes icon: Int) =
    leftText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)

/**
 * The icon is set before the listener, and both land on leftText, so the clickable view is the
 * same one that shows the icon.
 */
internal fun CcmToolbar.setIconClick(@DrawableRes icon: Int, listener: View.OnClickListener) {
    setIcon(icon)
    leftText.setOnClickListener(listener)
}

internal fun CcmToolbar.setTitleImageVisible(visibility: Int) {
    titleImage.visibility = visibility
}

internal fun ImageViewStub.setOptions(options: ImageOptions) = loadImage(options)

/**
 * listener may be null and is passed straight to loadImage.
 */
internal fun ImageViewStub.load(url: String, listener: ImageLoadListener?) = loadImage(url, listener)

internal fun CcmAnimateFragment.getCcmString(@StringRes resId: Int): String = getResString(resId)

/** The activate button back to its idle state after a failed open. */
internal fun CcmActivateFragment.resetActivateButton() = activateBtn.hideLoading()
