/*
 * A custom view that inflates a voucher layout into itself and looks up its child views once at
 * construction. bindVoucher then fills those views from a VoucherInfo. Each text is set through
 * setTextAndVisible. The top-label and left-description containers are shown or hidden depending
 * on whether their text is non-empty. voucherBgType selects one of two drawable backgrounds. The
 * child views are held as nullable fields and every access uses a safe call, so a view whose id is
 * absent from the layout is simply skipped.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.android.ttcjpaysdk.base.ktextension.setTextAndVisible
import com.android.ttcjpaysdk.base.ui.Utils.CJPayFontUtils
import com.android.ttcjpaysdk.base.utils.CJPayFakeBoldUtils
import com.ss.android.ugc.aweme.cjplugin.R

class CJPayVoucherComponent @JvmOverloads constructor(
    context: Context
) : FrameLayout(context) {

    /**
     * These are looked up once in init and may be null if the inflated layout lacks the id.
     */
    val container: FrameLayout?
    val worthText: TextView?
    val measureText: TextView?
    val labelText: TextView?
    val descText: TextView?
    val topLabelContainer: View?
    val topLabelText: TextView?
    val badgeText: TextView?

    val leftMsgText: TextView?
    val leftDescContainer: View?
    val leftDescText: TextView?

    var voucherInfo: VoucherInfo? = null

    init {
        // Inflating with this view as the root attaches the layout's views to this FrameLayout, so
        // the findViewById calls below search them.
        LayoutInflater.from(context).inflate(layoutId, this)
        container = findViewById(R.id.avv)
        worthText = findViewById(R.id.avz)
        measureText = findViewById(1174799490)
        labelText = findViewById(R.id.avu)
        descText = findViewById(R.id.avt)
        topLabelContainer = findViewById(R.id.avr)
        topLabelText = findViewById(R.id.avs)
        badgeText = findViewById(R.id.avq)

        leftMsgText = findViewById(R.id.avw)
        leftDescContainer = findViewById(R.id.avy)
        leftDescText = findViewById(R.id.avx)
    }

    fun bindVoucher(voucher: VoucherInfo) {
        // Kept so the last bound voucher can be read back after binding.
        this.voucherInfo = voucher
        worthText?.apply {
            setTextAndVisible(voucher.voucherWorth)
            // A worth of up to five characters uses 22sp and a longer one uses 16sp. For example,
            // a five-character string gets 22sp and a six-character string gets 16sp. A null worth
            // leaves the text size unchanged.
            voucher.voucherWorth?.let { worth ->
                setTextSize(TypedValue.COMPLEX_UNIT_SP, if (worth.length <= 5) 22f else 16f)
            }
            CJPayFontUtils.setDouYinMediumTypeface(context, this)
        }

        measureText?.apply {
            setTextAndVisible(voucher.voucherMeasure)
        }

        labelText?.apply {
            setTextAndVisible(voucher.voucherLabel)
        }

        descText?.apply {
            setTextAndVisible(voucher.voucherDesc)
        }

        leftMsgText?.apply {
            setTextAndVisible(voucher.leftMsgDesc)
        }

        leftDescContainer?.apply {
            // The container is visible only for a non-null, non-empty voucherLeftDesc; a null or
            // empty value hides it.
            visibility = if (voucher.voucherLeftDesc?.isNotEmpty() == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        leftDescText?.apply {
            setTextAndVisible(voucher.voucherLeftDesc)
        }

        // 顶标
        voucher.voucherTopLabel?.let {
            // A non-empty top label shows its container and sets the text. An empty or null label
            // hides the container, and topLabelText then keeps whatever text it had before.
            if (it.isNotEmpty()) {
                topLabelContainer?.visibility = View.VISIBLE
                topLabelText?.text = it
            } else {
                topLabelContainer?.visibility = View.GONE
            }
        } ?: run {
            topLabelContainer?.visibility = View.GONE
        }


        // Applied on every bind, whether or not the label has text.
        CJPayFakeBoldUtils.fakeBold(labelText)

        // Any other value, including null, leaves the current background and padding untouched.
        when (voucher.voucherBgType) {
            "solid_line_voucher_bg" -> {
                applyVoucherBackground(1174733010, container)
            }

            "broken_line_voucher_bg" -> {
                applyVoucherBackground(1174733009, container)
            }

            else -> {
                // do nothing
            }
        }
    }

    companion object {
        @JvmField
        val layoutId = R.layout.cal

        /**
         * Replaces the background of a non-null view and sets all its padding to zero; a null view
         * is ignored.
         */
        fun applyVoucherBackground(drawableRes: Int, view: View?) {
            view?.apply {
                background = ContextCompat.getDrawable(context, drawableRes)
                setPadding(0, 0, 0, 0)
            }
        }
    }
}
