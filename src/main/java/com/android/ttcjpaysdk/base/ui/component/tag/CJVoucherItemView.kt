/*
 * Renders one discount tag row. The constructor inflates the layout, finds the left container,
 * left text, left icon and right text views, and then styles them once according to the
 * tag_show_type string of the given CJVoucherItemInfo. Each recognized type picks the backgrounds
 * and decides whether the left side shows an icon, a text or nothing, and every recognized type
 * puts right_msg in the right text. Left icons come from a bitmap first, then from a URL loaded
 * through the Fresco service, then from a per-type resource. Assigning voucherMsgInfo later does
 * not restyle the view, because setUpViews runs only from init.
 */
package com.android.ttcjpaysdk.base.ui.component.tag

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.android.ttcjpaysdk.base.ktextension.setMargins
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.bytedance.caijing.sdk.infra.base.api.fresco.FrescoGifService
import com.bytedance.caijing.sdk.infra.base.api.fresco.ImageLoadListener
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager

/**
 * 优惠标签展示性控件
 */
class CJVoucherItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    val animFlag: Int,
    voucherItemInfo: CJVoucherItemInfo?
) : LinearLayout(context, attrs, defStyle) {
    /**
     * Must be non-null at construction, because setUpViews dereferences it with !! and a null
     * throws NullPointerException.
     */
    var voucherMsgInfo: CJVoucherItemInfo? = voucherItemInfo

    /**
     * Filled by setUpViews right after inflation and nullable, so the styling code reaches them
     * through safe calls.
     */
    var leftContainer: FrameLayout? = null
    var leftMsgView: TextView? = null
    var leftImageView: ImageView? = null
    var rightMsgView: TextView? = null

    /**
     * Inflation must come before setUpViews, because findViewById only finds the children once the
     * layout is attached to this view.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.cj_pay_voucher_item, this, true)
        setUpViews()
    }

    private fun setUpViews() {
        leftContainer = findViewById(R.id.cj_pay_voucher_bg_info_container_ll)
        leftMsgView = findViewById(R.id.cj_pay_voucher_text_view)
        leftImageView = findViewById(R.id.cj_pay_voucher_bg_info_icon_iv)
        rightMsgView = findViewById(R.id.cj_pay_voucher_right_info_tv)
        // tag_show_type is matched against each TagShowType.typeStr. For example,
        // "platform_enhance" selects the strong-style branch. A string matching no type skips all
        // styling and leaves the inflated layout as it is.
        voucherMsgInfo!!.apply {
            when (tag_show_type) {
                TagShowType.PLATFORM.typeStr -> {
                    leftContainer?.setBackgroundResource(R.drawable.cj_pay_bg_voucher_left_region_platform)
                    leftMsgView?.viewGone()
                    // The red logo is only the fallback, because loadLeftImage prefers the info's
                    // bitmap or URL.
                    loadLeftImage(R.drawable.cj_pay_ic_bd_logo_red)
                    // 右侧优惠信息
                    rightMsgView?.viewVisible()
                    rightMsgView?.setBackgroundResource(R.drawable.cj_pay_bg_voucher_right_region_platform)
                    rightMsgView?.text = right_msg
                }
                TagShowType.PLATFORM_ENHANCE.typeStr -> {
                    leftContainer?.setBackgroundResource(R.drawable.cj_pay_bg_voucher_left_region_platform_strong)
                    leftMsgView?.viewGone()
                    loadLeftImage(R.drawable.cj_pay_ic_red_bag_logo)
                    // 右侧优惠信息
                    rightMsgView?.viewVisible()
                    rightMsgView?.setBackgroundResource(R.drawable.cj_pay_bg_voucher_right_region_platform_strong)
                    // This is the only branch that overrides the right text color; the other
                    // branches keep the layout's color.
                    rightMsgView?.setTextColor(ContextCompat.getColor(context, R.color.cj_pay_color_dark_red_3))
                    rightMsgView?.text = right_msg
                }
                TagShowType.CHANNEL.typeStr -> {
                    leftContainer?.setBackgroundResource(R.drawable.cj_pay_bg_voucher_left_region_platform)
                    // Channel tags show left_msg as text in place of an icon, so the image view is
                    // hidden.
                    leftImageView?.viewGone()
                    // 文案信息
                    leftMsgView?.text = left_msg
                    // 右侧优惠信息
                    rightMsgView?.viewVisible()
                    rightMsgView?.setBackgroundResource(R.drawable.cj_pay_bg_voucher_right_region_platform)
                    rightMsgView?.text = right_msg
                }
                TagShowType.PURE_MSG.typeStr -> {
                    // The whole left region is hidden and only the right text remains, restyled
                    // with an opacity background.
                    leftContainer?.viewGone()
                    leftImageView?.viewGone()
                    leftMsgView?.viewGone()
                    // 右侧优惠信息
                    rightMsgView?.setMargins()
                    rightMsgView?.setBackgroundResource(R.drawable.cj_pay_bg_voucher_right_region_with_opacity)
                    rightMsgView?.text = right_msg
                }

                TagShowType.RETAIN_VOUCHER_PLATFORM.typeStr -> {
                    leftContainer?.setBackgroundResource(R.drawable.cj_pay_bg_voucher_left_region_platform)
                    leftMsgView?.viewGone()
                    loadLeftImage(R.drawable.cj_pay_ic_bd_logo)
                    // 右侧优惠信息
                    rightMsgView?.viewVisible()
                    rightMsgView?.setBackgroundResource(R.drawable.cj_pay_bg_voucher_right_region_platform)
                    rightMsgView?.text = right_msg
                }
            }
        }
    }

    /**
     * Picks a left_img bitmap if it is non-null, otherwise a non-empty left_img_url, otherwise
     * defaultIcon. For example, a null left_img with a URL set shows the remote image and ignores
     * the default logo. A defaultIcon of 0 or null leaves the image unchanged.
     */
    private fun loadLeftImage(defaultIcon: Int?) {
        if (voucherMsgInfo?.left_img != null) {
            leftImageView?.setImageBitmap(voucherMsgInfo?.left_img)
            return
        }
        if (!voucherMsgInfo?.left_img_url.isNullOrEmpty()) {
            loadImageUrl(leftImageView!!, voucherMsgInfo?.left_img_url!!)
            return
        }
        if (defaultIcon != 0) {
            leftImageView?.apply {
                defaultIcon?.let { setImageResource(it) }
            }
        }
    }

    enum class TagShowType(@JvmField val typeStr: String) {
        PLATFORM("platform"),
        PLATFORM_ENHANCE("platform_enhance"),
        CHANNEL("channel"),
        PURE_MSG("pure_msg"),
        RETAIN_VOUCHER_PLATFORM("retain_voucher_platform");

        fun getTypeStr() = typeStr
    }

    /**
     * If CJServiceManager returns no FrescoGifService, the safe call skips loading, but the view
     * is still made visible. Both listener callbacks are empty, so load results are not acted on.
     */
    private fun loadImageUrl(view: ImageView, imageUrl: String) {
        CJServiceManager.getService(FrescoGifService::class.java)?.loadImage(
            view,
            imageUrl,
            object : ImageLoadListener {
                override fun onFailure(id: String, throwable: Throwable?) {
                }

                override fun onFinalImageSet(
                    id: String,
                    anim: Animatable?
                ) {
                }
            }
        )
        view.viewVisible()
    }

    /**
     * Input for one tag, where every field has a default. In loadLeftImage, left_img takes
     * priority over left_img_url, and tag_show_type selects the branch in setUpViews.
     */
    data class CJVoucherItemInfo(
        val left_msg: String = "",
        val left_img: Bitmap? = null,
        val left_img_url: String = "",
        val right_msg: String = "",
        val tag_show_type: String = "" // 优惠标签展示样式
    )
}
