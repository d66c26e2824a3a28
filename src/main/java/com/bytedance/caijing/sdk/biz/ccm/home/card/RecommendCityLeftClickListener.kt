/*
 * Handles the left button of the city recommendation dialog. It closes the dialog held in the
 * shared ref, runs the optional callback, then reports the change-city click with the button's
 * label text as the action.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import android.view.View
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker
import kotlin.jvm.internal.Ref

// 城市推荐弹窗，点击左侧按钮
internal class RecommendCityLeftClickListener(private val dialogRef: Ref.ObjectRef<CJPayCommonDialog>,
                                              private val callback: (Function0<Unit>)?,
                                              private val manager: HomeCardManager,
                                              private val cityName: String
): View.OnClickListener {

    override fun onClick(v: View?) {

        ViewEventTracker.onViewClick(v)

        // The ref is read at click time, so a dialog stored into it after this listener was
        // created is still dismissed. A null element is skipped.
        dialogRef.element?.dismiss()
        callback?.invoke()

        val action = manager.activity.getString(com.bytedance.caijing.sdk.infra.base.impl.R.string.caijing_city_dialog_recommend_left_btn)
        manager.trackChangeCityClick(cityName, action)
    }
}
