/*
 * Makes an EditText draw a row of boxes in place of its own text. onMeasure sizes the view to fit
 * the row, and onDraw paints one rounded cell for each position. A length filter follows
 * codeLength, so typing stops at the last cell. The TextWatcher added in init reports the first
 * non-empty change once, then reports every change to the registered listener.
 */
package com.android.ttcjpaysdk.base.ui.component.input

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * SMS code field drawn as [codeLength] cells of [itemWidth] x [itemHeight] px, [itemSpacing] px apart.
 * Each typed digit sits centred in its cell; while focused, [cursorDrawable] marks the next empty cell.
 */
class CJSmsCodeInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    interface OnInputTextListener {
        fun onTextChanged(input: CharSequence, start: Int, count: Int)
        fun onFirstTextInput(input: CharSequence)
    }

    private val density = resources.displayMetrics.density
    var codeLength = 6
        set(value) {
            field = value
            // Replaces the whole filter array, so the length cap always follows the current cell
            // count.
            filters = arrayOf(InputFilter.LengthFilter(value))
        }
    var itemWidth = (40 * density).toInt()
    var itemHeight = (40 * density).toInt()
    var itemSpacing = (8 * density).toInt()
    var cursorDrawable: Drawable? = null
    private var listener: OnInputTextListener? = null
    /**
     * Set on the first non-empty change and never reset, so clearing the field and typing again
     * does not fire onFirstTextInput a second time.
     */
    private var hadInput = false
    private val cellPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#F5F5F5") }
    private val cellRect = RectF()

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(codeLength))
        // The system cursor is hidden because onDraw paints its own marker.
        isCursorVisible = false
        // A transparent background removes the EditText's default field background, so only the
        // cells painted in onDraw show.
        setBackgroundColor(Color.TRANSPARENT)
        setTextColor(Color.BLACK)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val input = s ?: ""
                // The first input of this view's life is reported once, before the change itself.
                if (!hadInput && input.isNotEmpty()) {
                    hadInput = true
                    listener?.onFirstTextInput(input)
                }
                listener?.onTextChanged(input, start, count)
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    fun setOnInputTextListener(listener: OnInputTextListener?) {
        this.listener = listener
    }

    /**
     * Uses >= rather than == so that a text longer than codeLength still counts as complete; a
     * null text counts as length 0.
     */
    fun isInputCompleted(): Boolean = (text?.length ?: 0) >= codeLength

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: with density 2 and the defaults, six cells of 80 px plus five gaps of 16 px
        // give 560 px; resolveSize then bounds that by the parent's spec.
        val width = itemWidth * codeLength + itemSpacing * (codeLength - 1)
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight, heightMeasureSpec))
    }

    /**
     * super.onDraw is never called, so the EditText's normal text rendering never appears and the
     * cells below are all that is drawn.
     */
    override fun onDraw(canvas: Canvas) {
        val code = text?.toString().orEmpty()
        // apply changes the view's own text paint, so its colour and centred alignment stay set on
        // that paint after this call.
        val textPaint = paint.apply { color = currentTextColor; textAlign = Paint.Align.CENTER }
        // Centres the glyphs vertically; ascent is negative, so with itemHeight 80, ascent -30 and
        // descent 8 the baseline is 40 + 11 = 51.
        val baseline = itemHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f
        for (i in 0 until codeLength) {
            val left = (i * (itemWidth + itemSpacing)).toFloat()
            cellRect.set(left, 0f, left + itemWidth, itemHeight.toFloat())
            canvas.drawRoundRect(cellRect, 4 * density, 4 * density, cellPaint)
            if (i < code.length) {
                canvas.drawText(code, i, i + 1, cellRect.centerX(), baseline, textPaint)
            } else if (i == code.length && isFocused) {
                cursorDrawable?.let {
                    // Drawables without an intrinsic size report -1, so each side is clamped to at
                    // least 1 px before the bounds are centred in the cell.
                    val w = it.intrinsicWidth.coerceAtLeast(1)
                    val h = it.intrinsicHeight.coerceAtLeast(1)
                    val l = cellRect.centerX().toInt() - w / 2
                    val t = itemHeight / 2 - h / 2
                    it.setBounds(l, t, l + w, t + h)
                    it.draw(canvas)
                }
            }
        }
    }
}
