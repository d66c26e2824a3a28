/*
 * Builds a 3-column grid of twelve text keys in code, each passing its label to onKey when tapped.
 * Digit labels go to onInput as strings, while the confirm and delete symbols go to onConfirm and
 * onDelete.
 */
package com.android.ttcjpaysdk.base.ui.component.keyboard

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.GridLayout
import android.widget.TextView

/**
 * Number keyboard of four rows: 1-9, then confirm, 0 and delete. Keys go to the OnKeyListener.
 */
class CJNumKeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GridLayout(context, attrs) {

    interface OnKeyListener {
        fun onInput(keyNum: String)
        fun onDelete()
        fun onConfirm()
    }

    private var keyListener: OnKeyListener? = null

    init {
        // With three columns the twelve keys fill four rows in list order, which puts confirm at
        // the bottom left and delete at the bottom right.
        columnCount = 3
        setBackgroundColor(Color.parseColor("#F2F2F2"))
        val keyHeight = (52 * resources.displayMetrics.density).toInt()
        val keys = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", KEY_CONFIRM, "0", KEY_DELETE)
        keys.forEach { key ->
            val keyView = TextView(context).apply {
                text = key
                tag = key
                textSize = 22f
                gravity = Gravity.CENTER
                setTextColor(Color.BLACK)
                setBackgroundColor(Color.WHITE)
                // Each click passes its own label, so onKey tells keys apart by string.
                setOnClickListener { onKey(key) }
            }
            // Zero width with column weight 1 splits each row into three equal keys; the 1 px
            // margins let the grey background show through as dividers.
            val params = LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f)).apply {
                width = 0
                height = keyHeight
                setMargins(1, 1, 1, 1)
            }
            addView(keyView, params)
        }
    }

    fun setOnKeyListener(listener: OnKeyListener?) {
        keyListener = listener
    }

    private fun onKey(key: String) {
        when (key) {
            KEY_DELETE -> keyListener?.onDelete()
            KEY_CONFIRM -> keyListener?.onConfirm()
            else -> keyListener?.onInput(key)
        }
    }

    companion object {
        /**
         * These symbols are both the key captions and the values onKey compares against, so
         * changing one changes both.
         */
        const val KEY_DELETE = "⌫"
        const val KEY_CONFIRM = "✓"
    }
}
