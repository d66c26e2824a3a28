/*
 * Handles the right button of the city recommendation dialog. Unlike the left listener, the
 * callback here is non-null and is invoked on every tap, after the dialog in the shared ref is
 * dismissed.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import android.view.View
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker
import kotlin.jvm.internal.Ref

// 城市推荐弹窗，点击右侧按钮
internal class RecommendCityRightClickListener(private val dialogRef: Ref.ObjectRef<CJPayCommonDialog>,
                                               private val callback: Function0<Unit>,
                                               private val manager: HomeCardManager,
                                               private val cityName: String
): View.OnClickListener {
    override fun onClick(v: View?) {

        ViewEventTracker.onViewClick(v)

        dialogRef.element?.dismiss()
        callback.invoke()

        // The reported action is the localized right-button label, so the tracked value depends on
        // the app's current locale.
        val action = manager.activity.getString(com.bytedance.caijing.sdk.infra.base.impl.R.string.caijing_city_dialog_recommend_right_btn)
        manager.trackChangeCityClick(cityName, action)
    }
}
