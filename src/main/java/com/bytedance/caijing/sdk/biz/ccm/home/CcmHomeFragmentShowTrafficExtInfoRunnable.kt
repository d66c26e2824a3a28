/*
 * Fills the fragment's bottom container with the Lynx card stored under
 * "EntryPageCommonBottomOfPage" in the traffic info's card map, or clears that container when
 * there is no map, no such card, or no fragment context. For a card, it builds a schema from the
 * traffic and city fields, reports an exposure, loads the card with a callback, then releases the
 * component the fragment held before the load. Separately, any non-empty banner text is shown in
 * the notice board.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import android.text.TextUtils
import android.view.View
import com.android.ttcjpaysdk.base.ktextension.dip2px
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryPageCityOpenInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo
import com.bytedance.caijing.sdk.biz.ccm.lynx.CcmHybrid
import com.bytedance.caijing.sdk.biz.ccm.widget.NoticeBoardViewBindData1

/**
 * 显示业主扩展信息内容
 */
class CcmHomeFragmentShowTrafficExtInfoRunnable(
    private val trafficInfo: EntryTrafficInfo,
    private val fragment: CcmHomeFragment,
    private val cityOpenInfo: EntryPageCityOpenInfo,
) : Runnable {
    override fun run() {

        // With no card map at all, the branch at the end of this block clears the bottom
        // container.
        trafficInfo.lynxCards?.let { cards ->

            val cardInfo = cards["EntryPageCommonBottomOfPage"]

            // The label lets the missing-context case leave only this block, so the banner part
            // below still runs.
            cardInfo?.also cardLabel@{ card ->

                // 1、判断 Fragment 是否有效
                val context = fragment.context ?: run {
                    // 界面已销毁, 清空底部容器后返回
                    fragment.bottomContainer.removeAllViews()
                    // Returning from the labelled lambda still makes `also` yield the non-null
                    // card, so the elvis branch below does not also run.
                    return@cardLabel
                }

                // 2、record lynx view to release
                val lynxComponent = fragment.lynxComponent

                // 3、lynx schema
                val schema = CcmHybrid.buildSchema(
                    trafficId = trafficInfo.trafficId,
                    trafficType = trafficInfo.trafficType,
                    trafficSubType = trafficInfo.trafficSubtype,
                    cityCode = cityOpenInfo.cityCode,
                    cityName = cityOpenInfo.cityName,
                    cardPos = "EntryPageCommonBottomOfPage",
                    cardId = card.cardId,
                )

                // 4、埋点
                CcmEvent.reportCardExposure(
                    trafficId = trafficInfo.trafficId,
                    position = "EntryPageCommonBottomOfPage",
                )

                // 5、lynx load
                CcmHybrid.loadCard(context, card.templateUrl, schema, fragment.bottomContainer, LynxComponentCallback(fragment))

                // 6、release
                lynxComponent?.release()
            } ?: run {
                // Reached when the map has no entry for this card position.
                fragment.bottomContainer.removeAllViews()
            }

        } ?: run {
            fragment.bottomContainer.removeAllViews()
        }

        // 通知角标视图
        trafficInfo.bannerReminderContent?.also { cs ->
            if(cs.isNotEmpty()) {
                fragment.noticeBoard.also {
                    val trafficId = trafficInfo.trafficId
                    it.titleView.text =
                        cs
                    it.titleView.ellipsize = TextUtils.TruncateAt.MARQUEE
                    it.titleView.setSingleLine()
                    // A MARQUEE ellipsis only scrolls while the TextView is selected and
                    // single-line, which is why these flags are set together.
                    it.titleView.isSelected = true
                    it.titleView.isFocusable = true
                    it.titleView.isFocusableInTouchMode = true

                    // 设置关闭监听
                    val closeListener = TrafficNoticeCloseClickListener(fragment, trafficInfo)
                    it.closeView.setOnClickListener(NoticeBoardViewBindData1(closeListener))

                    // 5、设置view占位
                    val topPlaceholderView = fragment.noticeBoardTopPlaceholderView
                    // If the placeholder has no layout params, nothing below runs: the placeholder
                    // keeps its height, the board stays hidden and no impression is logged.
                    topPlaceholderView.layoutParams?.also { lp ->
                        lp.height = fragment.getTopPlaceholderHeight() + 30f.dip2px(fragment.context)
                        // Assigning the params back makes the view lay out again with the new
                        // height.
                        topPlaceholderView.layoutParams = lp

                        // 6、设置角标可见
                        fragment.noticeBoard.visibility = View.VISIBLE

                        // 6.1、顶部提醒角标展示埋点
                        CcmEvent.onEvent(
                            "C_ridecode_first_page_notice_imp",
                            hashMapOf<String, Any>("source" to fragment.entrySource, "traffic_id" to trafficId)
                        )
                    }
                }
            }
        }

    }
}
