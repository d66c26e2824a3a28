/*
 * A debug screen that shows popover tips next to eight buttons, one for each position around the
 * screen. Each button click calls showPop with that button as anchor, plus a fixed gravity and
 * horizontal offset, the default tip text and a 60-second delay. When the screen is launched with
 * a "schema" extra, onCreate also parses the JSON in that URI's "params" query and at once shows
 * one popover, chosen by its direction, text, duration and icon. showPop posts its work through
 * anchorView, so onCreate must set anchorView before any showPop call.
 */
package com.android.ttcjpaysdk.test

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import com.android.ttcjpaysdk.base.framework.BaseActivity
import com.android.ttcjpaysdk.base.ktextension.dpF
import com.android.ttcjpaysdk.base.ui.component.pop.CJImagePopoverView
import com.android.ttcjpaysdk.base.ui.component.pop.CJPopover
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker
import org.json.JSONObject

class CJDebugStdUIPopActivity: BaseActivity() {

    /**
     * Set from the layout in onCreate. showPop posts through this view, so while it is null no
     * popover appears.
     */
    @JvmField
    var anchorView: View? = null
    @JvmField
    var schema: String = ""

    override fun getLayout(): Int {
        return R.layout.activity_std_ui_test;
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        supportMultipleTheme()
        super.onCreate(savedInstanceState)
        anchorView = findViewById(R.id.anchor_view)
        schema = intent.extras?.getString("schema") ?: ""
        // Left buttons use -10dp as offset, right buttons use +10dp, and centred ones use 0. Top
        // buttons show the tip below (Gravity.BOTTOM), bottom buttons show it above, and the side
        // buttons show it toward the middle of the screen.
        findViewById<View>(R.id.cj_test_ui_pop_left_top_btn).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            // 60 * 1000 gives a 60000 ms dismiss delay, the same as the schema path's default.
            showPop(findViewById<View>(R.id.cj_test_ui_pop_left_top_btn), Gravity.BOTTOM, -10f.dpF(), "引导气泡", 60 * 1000, null)
        }
        findViewById<View>(R.id.cj_test_ui_pop_right_top_btn).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            showPop(findViewById<View>(R.id.cj_test_ui_pop_right_top_btn), Gravity.BOTTOM, 10f.dpF(), "引导气泡", 60 * 1000, null)
        }

        findViewById<View>(R.id.cj_test_ui_pop_left_bottom_btn).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            showPop(findViewById<View>(R.id.cj_test_ui_pop_left_bottom_btn), Gravity.TOP, -10f.dpF(), "引导气泡", 60 * 1000, null)
        }

        findViewById<View>(R.id.cj_test_ui_pop_right_bottom_btn).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            showPop(findViewById<View>(R.id.cj_test_ui_pop_right_bottom_btn), Gravity.TOP, 10f.dpF(), "引导气泡", 60 * 1000, null)
        }

        findViewById<View>(R.id.cj_test_ui_pop_left_btn).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            showPop(findViewById<View>(R.id.cj_test_ui_pop_left_btn), Gravity.RIGHT, 0f, "引导气泡", 60 * 1000, null)
        }

        findViewById<View>(R.id.cj_test_ui_pop_right_btn).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            showPop(findViewById<View>(R.id.cj_test_ui_pop_right_btn), Gravity.LEFT, 0f, "引导气泡", 60 * 1000, null)
        }

        findViewById<View>(R.id.cj_test_ui_pop_top_btn).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            showPop(findViewById<View>(R.id.cj_test_ui_pop_top_btn), Gravity.BOTTOM, 0f, "引导气泡", 60 * 1000, null)
        }

        findViewById<View>(R.id.cj_test_ui_pop_bottom_btn).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            showPop(findViewById<View>(R.id.cj_test_ui_pop_bottom_btn), Gravity.TOP, 0f, "引导气泡", 60 * 1000, null)
        }

        if (schema.isEmpty()) return
        val uri = Uri.parse(schema)
        val param = uri.getQueryParameter("params") ?: ""
        var paramJson = JSONObject()
        // If params is missing or is not valid JSON, the exception is printed and paramJson stays
        // an empty object, so every optX call below falls back to its default.
        try {
            paramJson = JSONObject(param)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val text = paramJson.optString("text", "")
        val direction = paramJson.optString("direction", "")
        // The value is in seconds and is turned into milliseconds: "duration":5 gives 5000, and an
        // absent key gives 60000.
        val duration = paramJson.optInt("duration", 60) * 1000
        val iconType = paramJson.optString("icon", "")
        // Only "default" and "voucher" map to an icon. Any other value leaves iconResId null, and
        // showPop then adds no left icon.
        val iconResId = if (iconType == "default") {
            R.drawable.cj_pay_icon_popover_positive
        } else if (iconType == "voucher") {
            R.drawable.cj_pay_icon_popover_voucher
        } else {
            null
        }

        val tips = if (text.isEmpty()) {
            "引导气泡"
        } else {
            text
        }
        // Example: params {"direction":"left","text":"Hi"} anchors "Hi" to the left button with
        // Gravity.RIGHT and offset 0, a 60000 ms delay and no icon.
        when (direction) {
            "left_top" -> {
                showPop(findViewById<View>(R.id.cj_test_ui_pop_left_top_btn), Gravity.BOTTOM, -10f.dpF(), tips, duration, iconResId)
            }
            "right_top" -> {
                showPop(findViewById<View>(R.id.cj_test_ui_pop_right_top_btn), Gravity.BOTTOM, 10f.dpF(), tips, duration, iconResId)
            }

            "right_bottom" -> {
                showPop(findViewById<View>(R.id.cj_test_ui_pop_right_bottom_btn), Gravity.TOP, 10f.dpF(), tips, duration, iconResId)
            }

            "left_bottom" -> {
                showPop(findViewById<View>(R.id.cj_test_ui_pop_left_bottom_btn), Gravity.TOP, -10f.dpF(), tips, duration, iconResId)
            }

            "left" -> {
                showPop(findViewById<View>(R.id.cj_test_ui_pop_left_btn), Gravity.RIGHT, 0f, tips, duration, iconResId)
            }

            "right" -> {
                showPop(findViewById<View>(R.id.cj_test_ui_pop_right_btn), Gravity.LEFT, 0f, tips, duration, iconResId)
            }

            "top" -> {
                showPop(findViewById<View>(R.id.cj_test_ui_pop_top_btn), Gravity.BOTTOM, 0f, tips, duration, iconResId)
            }

            "bottom" -> {
                showPop(findViewById<View>(R.id.cj_test_ui_pop_bottom_btn), Gravity.TOP, 0f, tips, duration, iconResId)
            }
            else -> {
                showPop(findViewById<View>(R.id.cj_test_ui_pop_bottom_btn), Gravity.TOP, 0f, tips, duration, iconResId)
            }
        }
    }

    /**
     * offset is given both to the builder's anchorViewOffset and to showAsDropDown. gravity and
     * anchor go only to showAsDropDown.
     */
    fun showPop(anchor: View, gravity: Int, offset: Float, text: String, duration: Int, iconRes: Int?) {
        // The runnable is queued on anchorView, not on anchor, so it runs later on the main
        // thread, after onCreate has returned.
        anchorView?.post {
            val tipsPopView = CJImagePopoverView(this).apply {
                setTips(text)
                setShowArrow(false)
                iconRes?.let {
                    setLeftIcon(it)
                }
            }
            // The styling here is fixed. Only the content, the dismiss delay and the offset change
            // from one call to the next.
            CJPopover.Builder(this)
                .setCanceledTouchOutOfBounds(true)
                .setFullScreen(false)
                .setContentView(tipsPopView)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.cj_pay_color_transparent))
                .setDisMissDelay(duration.toLong())
                .setArrowOffsetX(8f.dpF())
                .setArrowOffsetY(14f.dpF())
                .anchorViewOffset(offset)
                .setAutoDirection(true)
                .setStrokeColor(ContextCompat.getColor(this, R.color.cj_pay_color_gray_b7))
                .apply {
                    // Shadow: no horizontal offset, 1dp vertical offset, 5.5dp blur radius
                    val shadowHigh = 1f.dpF()
                    shadowOffsetX = 0f
                    shadowOffsetY = shadowHigh
                    shadowRadius = 5.5f.dpF()
                }
                .create()
                .showAsDropDown(
                    anchor,
                    gravity,
                    true,
                    offset,
                    0,
                    0)
        }
    }

    companion object
}
