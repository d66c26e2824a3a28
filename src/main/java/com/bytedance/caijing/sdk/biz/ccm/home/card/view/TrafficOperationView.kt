/*
 * Renders a TrafficOperation as a clickable card. The constructor inflates the layout and looks up
 * the title and icon views. bindData then fills those views and passes the operation's type to an
 * optional callback on click.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.TrafficOperation
import com.bytedance.ttcjpaysdk.code.common.image.ImageLoader
import com.ss.android.ugc.aweme.lite.cj_plugin.R

class TrafficOperationView @JvmOverloads constructor(context: Context) : FrameLayout(context, null, 0) {

    private val titleView: TextView

    private val iconView: ImageView

    init {
        LayoutInflater.from(context).inflate(1174864466, this)

        titleView = findViewById(R.id.axp)
        iconView = findViewById(1174799965)
    }

    fun bindData(trafficOperation: TrafficOperation, callback: OperationCallback?) {
        titleView.text = trafficOperation.title

        // A null or empty icon URL skips loading, so an icon from an earlier bind stays in place.
        trafficOperation.icon?.let {
            if (it.isNotEmpty()) {
                ImageLoader.displayImage(iconView, it)
            }
        }

        this.setDebouncingOnClickListener {
            callback?.onClick(trafficOperation.type)
        }
    }

    /**
     * Receives the type of the tapped operation, which may be null.
     */
    interface OperationCallback {
        fun onClick(type: String?)
    }
}
