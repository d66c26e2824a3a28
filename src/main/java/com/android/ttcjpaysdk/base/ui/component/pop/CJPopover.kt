/*
 * Popup window whose content is a BubbleLayout that wraps the builder's content view and paints
 * the bubble itself. Builder collects the options, and create or build constructs the popover,
 * whose init copies the touch and clipping options into the window. showAsDropDown measures the
 * bubble and picks the side, flipping it under auto direction. It then computes the screen
 * position and the arrow's centre, shows the window and schedules the timed dismiss; anchorToView
 * only adjusts the y offset before delegating. BubbleLayout's arrowGravity setter reserves padding
 * for the arrow, and its onDraw reads the builder's colours, shadow and arrow offsets on every
 * draw.
 */
package com.android.ttcjpaysdk.base.ui.component.pop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow

/**
 * Bubble shown beside an anchor view: the content view sits in a rounded bubble filled with the
 * background colour, outlined with the stroke colour and casting a shadow. An arrow on the side facing
 * the anchor points at the anchor's centre moved by the anchor offset, kept at least arrowOffsetX (top/bottom sides) or
 * arrowOffsetY (left/right sides) from the bubble's corners. With auto direction the bubble flips to
 * the other side of the anchor when it would leave the screen. It dismisses itself after the dismiss
 * delay, and on an outside touch when that is allowed.
 */
class CJPopover private constructor(private val builder: Builder) : PopupWindow(builder.context) {

    private val bubble = BubbleLayout(builder.context)
    /**
     * Checks isShowing in case the window was already closed; dismiss also removes this runnable.
     */
    private val dismissRunnable = Runnable { if (isShowing) dismiss() }

    /** The side of the anchor the bubble was last shown on, after auto direction. */
    var shownGravity = Gravity.NO_GRAVITY
        private set

    init {
        // Without a content view the bubble is shown empty.
        builder.contentView?.let { bubble.addView(it) }
        contentView = bubble
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A transparent window background adds no fill of its own around the bubble that
        // BubbleLayout paints.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = builder.canceledTouchOutOfBounds
        // Focusable when either option is set, so the window receives key events such as back even
        // when outside touches are ignored.
        isFocusable = builder.canceledTouchOutOfBounds || builder.cancelable
        // Full-screen mode turns clipping off, letting the window extend past the screen bounds.
        isClippingEnabled = !builder.fullScreen
    }

    /**
     * Shows the bubble on the [gravity] side of [anchor] (Gravity.TOP/BOTTOM/LEFT/RIGHT), moved by
     * [offset] px along that side and by [xOff]/[yOff] px; [showArrow] draws the arrow.
     */
    fun showAsDropDown(anchor: View, gravity: Int, showArrow: Boolean, offset: Float, xOff: Int, yOff: Int) {
        val loc = IntArray(2).also { anchor.getLocationOnScreen(it) }
        val screenW = anchor.resources.displayMetrics.widthPixels
        val screenH = anchor.resources.displayMetrics.heightPixels
        // Cleared first so the measurement uses the shadow padding only; the arrow's size is added
        // to h just below.
        bubble.arrowGravity = Gravity.NO_GRAVITY
        if (builder.maxWidthInset > 0) {
            // With an inset the width is capped at the screen width less both insets, e.g. a 1080
            // px screen and a 32 px inset allow at most 1016 px.
            bubble.measure(View.MeasureSpec.makeMeasureSpec((screenW - 2 * builder.maxWidthInset).toInt().coerceAtLeast(0), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED)
        } else {
            bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        }
        val w = bubble.measuredWidth
        // The height counts the arrow as if it sat on the top or bottom; the width leaves it out.
        val h = bubble.measuredHeight + bubble.arrowSize.toInt()
        // Only with an inset is the window width fixed to the capped measurement; otherwise it
        // stays WRAP_CONTENT.
        if (builder.maxWidthInset > 0) width = w
        var side = gravity
        if (builder.autoDirection) {
            side = when (gravity) {
                // Flips when the preferred side overflows, e.g. an anchor ending at 1800 px with a
                // 300 px bubble on a 2000 px screen gives 2100 > 2000 and flips to TOP.
                Gravity.BOTTOM -> if (loc[1] + anchor.height + h > screenH) Gravity.TOP else gravity
                Gravity.TOP -> if (loc[1] - h < 0) Gravity.BOTTOM else gravity
                Gravity.LEFT -> if (loc[0] - w < 0) Gravity.RIGHT else gravity
                Gravity.RIGHT -> if (loc[0] + anchor.width + w > screenW) Gravity.LEFT else gravity
                else -> gravity
            }
        }
        val centerX = loc[0] + anchor.width / 2
        val centerY = loc[1] + anchor.height / 2
        val x: Int
        val y: Int
        when (side) {
            Gravity.TOP, Gravity.BOTTOM -> {
                val edge = builder.margin.toInt()
                // Centres on the anchor, shifts by offset, then clamps between margin and the far
                // edge; e.g. screen 1080, w 400, margin 16, centerX 1000 gives 800, clamped to
                // 664. The coerceAtLeast keeps the range valid when the bubble is wider than the
                // screen.
                x = (centerX - w / 2 + offset).toInt().coerceIn(edge, (screenW - w - edge).coerceAtLeast(edge))
                // For TOP the bubble's bottom, arrow included, meets the anchor's top edge.
                y = if (side == Gravity.TOP) loc[1] - h else loc[1] + anchor.height
            }
            else -> {
                // For LEFT the arrow's size is subtracted as well, because w does not include it.
                x = if (side == Gravity.LEFT) loc[0] - w - bubble.arrowSize.toInt() else loc[0] + anchor.width
                y = (centerY - bubble.measuredHeight / 2 + offset).toInt()
            }
        }
        shownGravity = side
        bubble.arrowGravity = if (showArrow) side else Gravity.NO_GRAVITY
        // With a side arrow and an inset the fixed width grows by the arrow, so the arrow padding
        // does not take room from the content.
        if (builder.maxWidthInset > 0 && showArrow && (side == Gravity.LEFT || side == Gravity.RIGHT)) width = w + bubble.arrowSize.toInt()
        // Arrow position in bubble coordinates is the anchor's centre minus the bubble's origin,
        // plus anchorOffset; e.g. centerX 1000 and x 664 give 336, which onDraw then clamps.
        bubble.arrowCenter = builder.anchorOffset + if (side == Gravity.TOP || side == Gravity.BOTTOM) centerX - x else centerY - y
        // xOff and yOff are applied after the arrow centre is computed, so they move the arrow
        // along with the bubble.
        showAtLocation(anchor, Gravity.NO_GRAVITY, x + xOff, y + yOff)
        if (builder.dismissDelay > 0) {
            // Removing first leaves one pending dismiss when the popover is shown again.
            bubble.removeCallbacks(dismissRunnable)
            bubble.postDelayed(dismissRunnable, builder.dismissDelay)
        }
    }

    /**
     * Anchored mode: shows the bubble on the [gravity] side of [anchor], [offset] px along that side,
     * moved by [xOff] and the builder's [Builder.offsetY] (or [yOff] when the builder has none), and
     * [Builder.anchoredModeLocationYOffset] further away from the anchor.
     */
    fun anchorToView(anchor: View, gravity: Int, showArrow: Boolean, offset: Float, xOff: Int, yOff: Int) {
        val gap = builder.anchoredModeLocationYOffset.toInt()
        val away = when (gravity) {
            // The gap moves a TOP bubble further up and a BOTTOM bubble further down; LEFT and
            // RIGHT get none.
            Gravity.TOP -> -gap
            Gravity.BOTTOM -> gap
            else -> 0
        }
        // A non-zero builder offsetY replaces yOff instead of adding to it.
        showAsDropDown(anchor, gravity, showArrow, offset, xOff, (if (builder.offsetY != 0) builder.offsetY else yOff) + away)
    }

    override fun dismiss() {
        // Cancels a pending timed dismiss so it cannot run after the window is closed.
        bubble.removeCallbacks(dismissRunnable)
        super.dismiss()
    }

    /** Draws the bubble, its stroke, shadow and arrow around the content. */
    private inner class BubbleLayout(context: Context) : FrameLayout(context) {
        val arrowSize = 6 * context.resources.displayMetrics.density
        var arrowGravity = Gravity.NO_GRAVITY
            set(value) {
                field = value
                // Every side gets the shadow radius plus 1 px; the arrow's room goes on the side
                // facing the anchor, e.g. BOTTOM (bubble below the anchor) adds it to the top.
                val pad = builder.shadowRadius.toInt() + 1
                val a = arrowSize.toInt()
                setPadding(pad + if (value == Gravity.RIGHT) a else 0, pad + if (value == Gravity.BOTTOM) a else 0,
                    pad + if (value == Gravity.LEFT) a else 0, pad + if (value == Gravity.TOP) a else 0)
            }
        var arrowCenter = 0f
        private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
        private val path = Path()
        private val rect = RectF()

        init {
            setWillNotDraw(false)
            // Drawing a path with a shadow layer needs software rendering on older platform
            // versions.
            setLayerType(LAYER_TYPE_SOFTWARE, null)
            // Runs the setter once so the first padding already reserves space for the shadow.
            arrowGravity = Gravity.NO_GRAVITY
        }

        override fun onDraw(canvas: Canvas) {
            val radius = 6 * resources.displayMetrics.density
            // The body is the area inside the padding, and the arrow is drawn into the padding on
            // its side.
            rect.set(paddingLeft.toFloat(), paddingTop.toFloat(), (width - paddingRight).toFloat(), (height - paddingBottom).toFloat())
            path.reset()
            path.addRoundRect(rect, radius, radius, Path.Direction.CW)
            val minX = rect.left + builder.arrowOffsetX
            // coerceAtLeast keeps each range non-empty when the offsets exceed half the body,
            // which pins the arrow at the lower bound.
            val maxX = (rect.right - builder.arrowOffsetX).coerceAtLeast(minX)
            val minY = rect.top + builder.arrowOffsetY
            val maxY = (rect.bottom - builder.arrowOffsetY).coerceAtLeast(minY)
            // Both clamps read arrowCenter, but each arrow uses only the one on its own axis; e.g.
            // a body from 7 to 407 px with arrowOffsetX 20 clamps 500 to 387.
            val ax = arrowCenter.coerceIn(minX, maxX)
            val ay = arrowCenter.coerceIn(minY, maxY)
            val arrow = Path()
            when (arrowGravity) {
                // BOTTOM means the bubble sits below the anchor, so the arrow rises from the
                // body's top edge.
                Gravity.BOTTOM -> arrow.apply { moveTo(ax - arrowSize, rect.top); lineTo(ax, rect.top - arrowSize); lineTo(ax + arrowSize, rect.top) }
                Gravity.TOP -> arrow.apply { moveTo(ax - arrowSize, rect.bottom); lineTo(ax, rect.bottom + arrowSize); lineTo(ax + arrowSize, rect.bottom) }
                Gravity.RIGHT -> arrow.apply { moveTo(rect.left, ay - arrowSize); lineTo(rect.left - arrowSize, ay); lineTo(rect.left, ay + arrowSize) }
                Gravity.LEFT -> arrow.apply { moveTo(rect.right, ay - arrowSize); lineTo(rect.right + arrowSize, ay); lineTo(rect.right, ay + arrowSize) }
            }
            // With no arrow gravity this path stays empty, and the union leaves the rounded body
            // unchanged.
            arrow.close()
            path.op(arrow, Path.Op.UNION)
            fillPaint.color = builder.backgroundColor
            // Only the shadow's blur and offsets come from the builder; a radius of 0, the
            // default, draws no shadow.
            fillPaint.setShadowLayer(builder.shadowRadius, builder.shadowOffsetX, builder.shadowOffsetY, SHADOW_COLOR)
            canvas.drawPath(path, fillPaint)
            // The default transparent stroke colour skips the outline.
            if (builder.strokeColor != Color.TRANSPARENT) {
                strokePaint.color = builder.strokeColor
                strokePaint.strokeWidth = resources.displayMetrics.density / 2
                canvas.drawPath(path, strokePaint)
            }
        }
    }

    class Builder(val context: Context) {
        var contentView: View? = null
        /**
         * By default an outside touch dismisses the popover and the window is focusable.
         */
        var canceledTouchOutOfBounds = true
        var fullScreen = false
        var backgroundColor = Color.WHITE
        var strokeColor = Color.TRANSPARENT
        var dismissDelay = 0L
        var arrowOffsetX = 0f
        var arrowOffsetY = 0f
        var anchorOffset = 0f
        var autoDirection = false
        var shadowOffsetX = 0f
        var shadowOffsetY = 0f
        var shadowRadius = 0f

        fun setContentView(view: View) = apply { contentView = view }
        fun setCanceledTouchOutOfBounds(cancel: Boolean) = apply { canceledTouchOutOfBounds = cancel }
        fun setFullScreen(full: Boolean) = apply { fullScreen = full }
        fun setBackgroundColor(color: Int) = apply { backgroundColor = color }
        fun setStrokeColor(color: Int) = apply { strokeColor = color }
        /** Milliseconds after showing until the popover dismisses itself; 0 keeps it. */
        fun setDisMissDelay(delay: Long) = apply { dismissDelay = delay }
        fun setArrowOffsetX(offset: Float) = apply { arrowOffsetX = offset }
        fun setArrowOffsetY(offset: Float) = apply { arrowOffsetY = offset }
        /**
         * Added to the computed arrow centre, so it slides the arrow along the bubble's edge
         * before clamping.
         */
        fun anchorViewOffset(offset: Float) = apply { anchorOffset = offset }
        fun setAutoDirection(auto: Boolean) = apply { autoDirection = auto }
        fun create() = CJPopover(this)

        /** The gap kept between the bubble and the screen's sides, px. */
        var margin = 0f
        /** Each side of the screen the bubble leaves free at least, so it is at most the screen width less twice this, px. */
        var maxWidthInset = 0f
        /** The vertical offset applied when the popover is anchored to a view, px. */
        var anchoredModeLocationYOffset = 0f
        /** An extra vertical shift of the bubble, px. */
        var offsetY = 0

        /** Back (and, with [isOutsideTouchable], an outside touch) closes the popover. */
        var cancelable = true
        fun isCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        /**
         * isOutsideTouchable, setPopoverTimeOut and build set the same fields and give the same
         * results as setCanceledTouchOutOfBounds, setDisMissDelay and create.
         */
        fun isOutsideTouchable(outside: Boolean) = setCanceledTouchOutOfBounds(outside)
        fun setPopoverTimeOut(timeout: Long) = setDisMissDelay(timeout)
        fun setMaxWidth(inset: Float) = apply { maxWidthInset = inset }
        fun setMargin(margin: Float) = apply { this.margin = margin }
        fun setAnchoredModeLocationYOffset(offset: Float) = apply { anchoredModeLocationYOffset = offset }
        fun build() = create()
    }

    companion object {
        private const val SHADOW_COLOR = 0x33000000
    }
}
