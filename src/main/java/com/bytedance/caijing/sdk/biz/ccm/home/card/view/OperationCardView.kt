/*
 * Builds a card view by inflating content into itself and looking up its child views. bindData
 * then fills those views from an OperationCard's params. Each text or image slot is shown only for
 * a non-null, non-empty value and hidden otherwise. The two buttons pass their URL, extra and a
 * type string to a caller-supplied callback. showLoading and refreshCard switch the main button's
 * loading state on and off. getButtonLabel maps the same type strings to labels.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.android.ttcjpaysdk.base.ui.widget.LoadingButton
import com.bytedance.caijing.sdk.biz.ccm.home.card.AbsCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.ICcmCardManager
import com.bytedance.caijing.sdk.biz.ccm.home.card.ICoverCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IOperationCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.OperationCard
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.OperationCardParams
import com.bytedance.caijing.sdk.biz.ccm.widget.ImageViewStub
import com.bytedance.caijing.sdk.infra.base.api.fresco.ImageOptions
import com.ss.android.ugc.aweme.cjplugin.R

/**
 * 运营类卡片容器
 * 支持两个Button、图片、TextView
 */
class OperationCardView(
    cardManager: ICcmCardManager,
    context: Context
) : AbsCardView(context), ICoverCardView, IOperationCardView {
    /**
     * This block must stay above the properties below, because their findViewById calls run in
     * declaration order and need the inflated children.
     */
    init {
        LayoutInflater.from(context)
            .inflate(1174864422, this)
    }

    val iconView: ImageView = findViewById(R.id.bpq)
    val titleView: TextView = findViewById(R.id.ate)
    val imageStub: ImageViewStub = findViewById(R.id.bkx)
        .apply {
            val options = ImageOptions(
                null, null, false, ContextCompat.getDrawable(context, 1174733510)
            )
            setConfig(options)
        }
    val descView: TextView = findViewById(R.id.ati)
    val tipView: TextView = findViewById(R.id.atp)
    val actionButton: LoadingButton = findViewById(R.id.bk)
    val subButtonView: TextView = findViewById(R.id.bt)

    init {
        // The safe call skips setup if the view is absent. This is the only use of the cardManager
        // constructor argument.
        findViewById<SwitchTrafficCardButtonView>(R.id.avl)?.let {
            it.setCardManager(cardManager)
        }
    }

    override fun refreshCard() {
        actionButton.hideLoading()
    }

    fun showLoading() {
        actionButton.showLoading()
    }

    override fun getCardStatus(): Int = 13

    /**
     * Every call sets the visibility of all seven views. A rebind with new data therefore leaves
     * nothing showing from the old data, and null params hides every slot.
     */
    fun bindData(operationCard: OperationCard, callback: OperationCardCallback?) {
        val data: OperationCardParams? = operationCard.params

        // titleView
        data?.title?.let {
            if (it.isNotEmpty()) {
                titleView.text = it
                titleView.visibility = VISIBLE
                // return@let leaves only the lambda and skips the GONE line. The lambda yields
                // Unit, never null, so the ?: run branch fires only when data or the field itself
                // is null. For example, a title of "" is hidden by the line below, while a null
                // title is hidden by run.
                return@let
            }
            titleView.visibility = GONE
        } ?: run {
            titleView.visibility = GONE
        }

        // imageStub
        data?.imageUrl?.let {
            if (it.isNotEmpty()) {
                imageStub.loadImage(it, null)
                imageStub.visibility = VISIBLE
                return@let
            }
            imageStub.visibility = GONE
        } ?: run {
            imageStub.visibility = GONE
        }

        // descView
        data?.desc?.let {
            if (it.isNotEmpty()) {
                // Only desc is parsed as HTML, so its tags render as styling. The other slots show
                // their strings literally.
                descView.text = Html.fromHtml(it)
                descView.visibility = VISIBLE
                return@let
            }
            descView.visibility = GONE
        } ?: run {
            descView.visibility = GONE
        }

        // tipView
        data?.tip?.let {
            if (it.isNotEmpty()) {
                tipView.text = it
                tipView.visibility = VISIBLE
                return@let
            }
            tipView.visibility = GONE
        } ?: run {
            tipView.visibility = GONE
        }

        // actionButton
        data?.mainButtonText?.let {
            if (it.isNotEmpty()) {
                actionButton.buttonText = it
                actionButton.visibility = VISIBLE
                actionButton.setDebouncingOnClickListener {
                    // The URL and extra are read from the captured data at click time. A null
                    // mainButtonUrl makes the click do nothing, though the button still shows.
                    data.mainButtonUrl?.let { url ->
                        callback?.onButtonClick(url, data.mainButtonExtra, "mainButton", this@OperationCardView)
                    }
                }
                return@let
            }
            actionButton.visibility = GONE
        } ?: run {
            actionButton.visibility = GONE
        }

        // subButtonView
        data?.subButtonText?.let {
            if (it.isNotEmpty()) {
                subButtonView.text = it
                subButtonView.visibility = VISIBLE
                subButtonView.setDebouncingOnClickListener {
                    data.subButtonUrl?.let { url ->
                        callback?.onButtonClick(url, data.subButtonExtra, "subButton", this@OperationCardView)
                    }
                }
                return@let
            }
            subButtonView.visibility = GONE
        } ?: run {
            subButtonView.visibility = GONE
        }

        // iconView
        iconView.visibility = if (data?.showIcon == true) {
            VISIBLE
        } else {
            GONE
        }
    }

    interface OperationCardCallback {
        /**
         * type is "mainButton" or "subButton" as passed by bindData. cardView lets the receiver
         * call showLoading or refreshCard on the card that was clicked.
         */
        fun onButtonClick(
            openUrl: String,
            extra: String?,
            type: String,
            cardView: OperationCardView
        ): Unit
    }

    companion object {
        /**
         * Only the two type strings sent by bindData get specific labels. Any other string falls
         * to the else label.
         */
        fun getButtonLabel(buttonType: String) = when (buttonType) {
            "mainButton" -> "异常卡片主按钮"
            "subButton" -> "异常卡片副按钮"
            else -> "未知"
        }
    }
}
