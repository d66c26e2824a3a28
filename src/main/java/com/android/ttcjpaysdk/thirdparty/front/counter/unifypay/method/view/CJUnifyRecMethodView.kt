/*
 * Shows one recommended payment asset as a row with a label, icon, title, offer text and a use
 * button. The row is built once at construction. After that, updateView finds the main and sub
 * asset for the recommended symbol, stores them, and fills the row. Offer layout is deferred to a
 * post on the title view so that measured widths exist when setMethodVoucher reads them. A tap on
 * the use button passes the last stored asset pair to the registered callback. The callback must
 * be set before the tap, otherwise the tap is ignored.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.asset.utils.AssetInfoUtil
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ui.Utils.PaymentUIUtils
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.thirdparty.data.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyPayAssetInfoUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class CJUnifyRecMethodView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {
    private val rootView: View
    private val recMethodRootLayout: View
    private val recLabel: TextView
    private val methodIcon: ImageView
    private val methodIconDisableMask: ImageView
    private val methodTitle: TextView
    private val methodVoucher: TextView
    private val useButton: TextView

    private val recMethodLayout: LinearLayout
    private val assetVoucherLayout: LinearLayout
    private val assetVoucherLeft: TextView
    private val assetVoucherRight: TextView

    /**
     * updateView writes these and the use button click reads them; both stay null until a matching
     * asset is found.
     */
    private var mainAsset: AssetInfoBean? = null
    private var subAsset: AssetInfoBean? = null

    private val logTag = "CJUnifyRecMethodView"

    private var callback: Callback? = null

    init {
        rootView = LayoutInflater.from(context).inflate(
            R.layout.cj_pay_unify_rec_item_layout,
            this,
            true,
        )
        recMethodRootLayout = rootView.findViewById(R.id.cj_unify_rec_method_layout)
        recLabel = rootView.findViewById(R.id.cj_unify_tv_rec)
        methodIcon = rootView.findViewById(R.id.cj_unify_iv_method_icon)
        methodIconDisableMask = rootView.findViewById(R.id.cj_unify_iv_method_icon_disable_mask)
        methodTitle = rootView.findViewById(R.id.cj_unify_tv_rec_method_title)
        methodVoucher = rootView.findViewById(R.id.cj_unify_tv_rec_method_voucher)
        useButton = rootView.findViewById(R.id.cj_unify_use)
        recMethodLayout = rootView.findViewById(R.id.ll_cj_unify_rec_method)
        assetVoucherLayout = rootView.findViewById(R.id.cj_unify_asset_voucher)
        assetVoucherLeft = rootView.findViewById(R.id.cj_unify_asset_voucher_left)
        assetVoucherRight = rootView.findViewById(R.id.cj_unify_asset_voucher_right)

        // The click is recorded with the view event tracker before the callback is notified.
        useButton.setOnClickListener {
            ViewEventTracker.onViewClick(it)
            callback?.onAssetSelected(mainAsset, subAsset)
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    private fun setMethodIcon(asset: AssetInfoBean) {
        val disableIconBgDrawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor("#E3E3E5"))
        }
        val iconUrl = asset.asset_basic_show_info.icon_url
        // The disabled mask and its grey oval background apply only when the status string equals
        // "1".
        val isIconDisable: Boolean = asset.asset_basic_show_info.status == "1"

        PaymentUIUtils.loadIconWithDisableMask(
            methodIcon,
            methodIconDisableMask,
            iconUrl,
            isIconDisable,
            disableIconBgDrawable,
        )
    }

    fun updateView(unifyCashier: UnifyCashierRenderInfo) {
        val assetInfo = unifyCashier.asset_info
        val recommendAsset = unifyCashier.recommend_asset
        // With no recommendation or no meta info, the lookup runs with an empty symbol.
        val uniqueSymbol = recommendAsset?.asset_meta_info?.getUniqueSymbol().orEmpty()
        val pair = AssetInfoUtil.findAssetPairBySymbol(assetInfo?.sub_asset_info_list, uniqueSymbol)

        mainAsset = pair.first
        subAsset = pair.second

        // Without a main asset the whole row is hidden and no other views are updated, so earlier
        // texts stay in place.
        if (mainAsset == null) {
            CJLogger.e(logTag, "can not find the asset")
            this.visibility = View.GONE
            return
        } else {
            this.visibility = View.VISIBLE
        }

        // The sub asset is preferred when present; the main asset supplies the row only when no
        // sub asset was found.
        val asset = subAsset ?: mainAsset

        // asset can no longer be null here, so this check only hides the row when the
        // recommendation itself is missing.
        if (asset == null || recommendAsset == null) {
            this.visibility = View.GONE
            CJLogger.e(logTag, "recommend area data is invalid")
            return
        }

        useButton.text = recommendAsset.button_label

        recLabel.text = recommendAsset.label

        methodTitle.text = asset.getTitle()
        // The inline offer stays hidden until the posted setMethodVoucher runs after layout.
        methodVoucher.visibility = View.GONE

        // 设置icon
        setMethodIcon(asset)

        // 布局测量完成后再设置优惠信息
        methodTitle.post {
            setMethodVoucher(asset)
        }
    }

    /**
     * With no messages, both voucher areas are hidden. One message goes inline beside the title if
     * it fits, otherwise into the lower row. With two or more, the first two go into the lower row
     * and the rest are dropped. A combined asset hides both voucher areas.
     */
    fun setMethodVoucher(asset: AssetInfoBean) {
        if (asset.isNeedCombine()) {
            methodVoucher.viewGone()
            assetVoucherLayout.viewGone()
            return
        }

        val voucherMessageList: List<String> =
            CJUnifyPayAssetInfoUtils.getVoucherMsgList(asset.asset_extension_show_info.voucher_msg_map)
        // There is no return here; neither size branch below matches an empty list, so both areas
        // simply stay hidden.
        if (voucherMessageList.isEmpty()) {
            methodVoucher.visibility = View.GONE
            assetVoucherLayout.visibility = View.GONE
        }

        if (voucherMessageList.size == 1) {
            // These measured widths are zero before the first layout pass, which is why updateView
            // calls this through post.
            val leftWidth = recMethodLayout.measuredWidth
            val rightWidth = useButton.measuredWidth
            // 3个padding 16dp
            val width = 16f.dp() + leftWidth + 16f.dp() + rightWidth + 16f.dp()
            // Example: on a 1080px screen at density 3, with the left block at 500 and the button
            // at 150, width is 48+500+48+150+48 = 794 and 286px remain. A 250px message then goes
            // inline, while a 300px message goes to the lower row.
            val reserveWidth = CJPayBasicUtils.getScreenWidth(context) - width
            val voucherAlignTitleRightWidth: Int =
                methodVoucher.paint?.measureText(voucherMessageList[0])?.toInt() ?: 0
            CJLogger.d(
                logTag,
                "leftWidth:$leftWidth rightWidth:$rightWidth methodTitleWidth: " +
                        "$width, reserveWidth: $reserveWidth, voucherAlignTitleRightWidth: " +
                        "$voucherAlignTitleRightWidth"
            )
            // A message exactly as wide as the remaining space still counts as fitting inline.
            if (voucherAlignTitleRightWidth <= reserveWidth) {
                methodVoucher.visibility = View.VISIBLE
                assetVoucherLayout.visibility = View.GONE

                methodVoucher.text = voucherMessageList[0]
            } else {
                methodVoucher.visibility = View.GONE
                assetVoucherLayout.visibility = View.VISIBLE
                // Only the left slot is used, so a second message left over from an earlier call
                // cannot show.
                assetVoucherLeft.visibility = View.VISIBLE
                assetVoucherRight.visibility = View.GONE

                assetVoucherLeft.text = voucherMessageList[0]
            }
        } else if (voucherMessageList.size > 1) {
            methodVoucher.visibility = View.GONE
            assetVoucherLayout.visibility = View.VISIBLE
            assetVoucherLeft.visibility = View.VISIBLE
            assetVoucherRight.visibility = View.VISIBLE
            assetVoucherLeft.text = voucherMessageList[0]
            assetVoucherRight.text = voucherMessageList[1]
        }
    }

    /**
     * Receives the asset pair stored by the last successful updateView; either value may be null.
     */
    interface Callback {
        fun onAssetSelected(mainAsset: AssetInfoBean?, subAsset: AssetInfoBean?)

    }

}
