/*
 * Shows one feature item as a vertical stack: a local icon and a remote icon slot of the same
 * square size, then the name and the description. bind and bindConfig each make exactly one of the
 * two icon views visible and hide the other. An item switched between local and server data
 * therefore never shows both icons.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.bytedance.caijing.sdk.biz.ccm.activate.model.KingkongConfig
import com.bytedance.caijing.sdk.biz.ccm.widget.ImageViewStub

/** One feature item of the open page: icon, name and description, local or from the server. */
class KingkongItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val iconView = ImageView(context)
    val remoteIconView = ImageViewStub(context)
    val nameView = TextView(context)
    val descView = TextView(context)

    init {
        orientation = VERTICAL
        // 32dp converted to whole pixels, e.g. 64 px at density 2.0. Both icon views use this
        // size.
        val size = (32 * resources.displayMetrics.density).toInt()
        addView(iconView, LayoutParams(size, size))
        addView(remoteIconView, LayoutParams(size, size))
        addView(nameView)
        addView(descView)
        // The item starts on the local icon, and the remote slot stays hidden until bindConfig
        // runs.
        remoteIconView.visibility = GONE
    }

    fun bind(@DrawableRes icon: Int, @StringRes name: Int, @StringRes desc: Int) {
        iconView.visibility = VISIBLE
        remoteIconView.visibility = GONE
        iconView.setImageResource(icon)
        nameView.setText(name)
        descView.setText(desc)
    }

    fun bindConfig(config: KingkongConfig) {
        iconView.visibility = GONE
        remoteIconView.visibility = VISIBLE
        // config.icon may be null; it is passed to loadCommonImage unchanged.
        remoteIconView.loadCommonImage(config.icon)
        nameView.text = config.name
        // A null desc leaves the description empty.
        descView.text = config.desc
    }
}
