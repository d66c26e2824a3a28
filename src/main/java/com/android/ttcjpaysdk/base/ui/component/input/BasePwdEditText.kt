/*
 * Numeric password field that draws its own boxes and dots instead of showing text or a cursor.
 * The init block limits input to pwdLength digits and hides the cursor and background. A text
 * watcher calls the listener whenever the text reaches exactly pwdLength characters. onMeasure
 * sizes the view to pwdLength square cells, and onDraw strokes the rounded frame, the dividers
 * between cells and one dot per character.
 */
package com.android.ttcjpaysdk.base.ui.component.input

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Password field drawn as [pwdLength] boxes, one dot per typed digit. Reaching [pwdLength] digits
 * calls OnTextInputListener.onComplete with the password.
 */
open class BasePwdEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    interface OnTextInputListener {
        fun onComplete(pwd: String)
    }

    private val density = resources.displayMetrics.density
    /**
     * The length filter, the completion check, measuring and drawing all use this value, so it
     * sets both the box count and the length at which onComplete fires.
     */
    val pwdLength = 6
    private var listener: OnTextInputListener? = null
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
        color = Color.parseColor("#E8E8E8")
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
    private val box = RectF()

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // Extra digits beyond pwdLength are dropped, so the text can never grow past the
        // completion length.
        filters = arrayOf(InputFilter.LengthFilter(pwdLength))
        isCursorVisible = false
        setBackgroundColor(Color.TRANSPARENT)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Fires each time the text becomes exactly pwdLength long, for example again after
                // deleting the sixth digit and typing it back.
                if (s != null && s.length == pwdLength) listener?.onComplete(s.toString())
            }
        })
    }

    fun setOnTextInputListener(listener: OnTextInputListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for 48 dp per cell, e.g. 48 * 3 * 6 = 864 px at density 3, which resolveSize then
        // fits to the parent's limit; the height asks for one cell, width / pwdLength, so the
        // cells come out square.
        val width = resolveSize((48 * density * pwdLength).toInt(), widthMeasureSpec)
        setMeasuredDimension(width, resolveSize(width / pwdLength, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val cell = width.toFloat() / pwdLength
        // Insets the frame by half the stroke width so the stroked line lies fully inside the view
        // rather than being cut in half at the edges.
        val half = borderPaint.strokeWidth / 2
        box.set(half, half, width - half, height - half)
        canvas.drawRoundRect(box, 4 * density, 4 * density, borderPaint)
        for (i in 1 until pwdLength) canvas.drawLine(cell * i, 0f, cell * i, height.toFloat(), borderPaint)
        val length = text?.length ?: 0
        // The dot count comes from the text length, so only how many digits were typed shows,
        // never which ones; each dot has a 5 dp radius at its cell's centre.
        for (i in 0 until length) canvas.drawCircle(cell * i + cell / 2, height / 2f, 5 * density, dotPaint)
    }
}
