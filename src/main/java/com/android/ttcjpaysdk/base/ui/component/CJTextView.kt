/*
 * Text view that forces left-to-right layout and text direction, caps alpha at a settable maximum,
 * and applies one of twenty named text specs. On inflation it reads a force-LTR flag, a text color
 * and a spec index from XML. A spec index in range sets only the text size and line height from
 * the matching style. setTextSpec later applies that style's whole appearance. Several framework
 * calls are wrapped so exceptions are caught, and some are logged. After each draw, a shared
 * helper receives the canvas, the size and getTagName(), which subclasses can override.
 */
package com.android.ttcjpaysdk.base.ui.component

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.android.ttcjpaysdk.base.theme.CJPayThemeUtils
import com.android.ttcjpaysdk.base.ui.component.base.StdUIbaseDraw
import com.bytedance.caijing.sdk.infra.base.api.alog.ALogService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager

open class CJTextView(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
    AppCompatTextView(context, attributeSet, defStyleAttr) {

    /**
     * Upper bound enforced by setAlpha. A value of 0 or below turns the cap off.
     */
    var maxAlpha: Float = 1.0f
    var sForceLTR: Boolean = true
    /**
     * Holds the color resolved at inflation. It stays null when the view is built without
     * attributes.
     */
    var textColor: Int? = null

    companion object TextSpecManifest {
        // Text appearance styles, indexed by TextSpec ordinal
        private val textAppearanceResIds: Array<Int> = arrayOf(
            1174994962, 1174994964, 1174994966, 1174994968, 1174994970, 1174994972,
            1174994974, 1174994976, 1174994978, 1174994980, 1174994963, 1174994965, 1174994967, 1174994969, 1174994971,
            1174994973, 1174994975, 1174994977, 1174994979, 1174994981
        )

        /**
         * Listed in TextSpec declaration order, so an array index equals the enum ordinal. This
         * array and the style array both have twenty entries, so position i in one corresponds to
         * position i in the other.
         */
        private val textSpecEnums: Array<TextSpec> by lazy {
            arrayOf(
                TextSpec.H0, TextSpec.H1, TextSpec.H2, TextSpec.H3, TextSpec.H4, TextSpec.P1,
                TextSpec.P2, TextSpec.P3, TextSpec.T1, TextSpec.T2, TextSpec.H0S, TextSpec.H1S, TextSpec.H2S,
                TextSpec.H3S, TextSpec.H4S, TextSpec.P1S, TextSpec.P2S, TextSpec.P3S, TextSpec.T1S,
                TextSpec.T2S
            )
        }

        fun getTextSpecs(): Array<TextSpec> {
            return textSpecEnums
        }

        /**
         * Returns 0 for any out-of-range index, for example -1 or 20.
         */
        fun getTextAppearanceRes(index: Int): Int {
            if (index >= 0 && index < textAppearanceResIds.size) {
                return textAppearanceResIds[index]
            }
            return 0
        }
    }

    init {
        if (attributeSet != null) {
            // Custom attributes: force-LTR flag, text color, text spec index
            val obtainStyledAttributes = context.obtainStyledAttributes(
                attributeSet, intArrayOf(1174536288, 1174536342, 1174536345), defStyleAttr, 0
            )
            // -1 means the spec attribute is absent, and the appearance block below is skipped.
            val textSpecIndex = obtainStyledAttributes.getInt(2, -1)
            val forceLTR = obtainStyledAttributes.getBoolean(0, true)
            // Falls back to a theme color when the XML color attribute is missing.
            this.textColor = obtainStyledAttributes.getColor(1, CJPayThemeUtils.getColor(context, 2130969229))
            setTextColor(this.textColor ?: CJPayThemeUtils.getColor(context, 2130969229))
            this.sForceLTR = forceLTR
            // Recycled before the appearance style is read, since a TypedArray must not be used
            // after recycle.
            obtainStyledAttributes.recycle()
            if (textSpecIndex != -1) {
                val textAppearanceRes = TextSpecManifest.getTextAppearanceRes(textSpecIndex)
                // TextAppearance attributes; index 0 is textSize
                val textAppearanceAttrs = context.obtainStyledAttributes(
                    textAppearanceRes,
                    intArrayOf(
                        android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle,
                        android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.textColorLink,
                        android.R.attr.shadowColor, android.R.attr.shadowDx, android.R.attr.shadowDy,
                        android.R.attr.shadowRadius, android.R.attr.fontFamily, android.R.attr.textFontWeight,
                        2130969572, 2130969622, 2130970967, 2130971182
                    )
                )
                try {
                    // getDimensionPixelSize already returns pixels, so the PX unit avoids scaling
                    // twice. A missing size yields 0.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textAppearanceAttrs.getDimensionPixelSize(0, 0).toFloat())
                } finally {
                    textAppearanceAttrs.recycle()
                }
                // AppCompatTextView attributes; index 18 is lineHeight
                val appCompatTextAttrs = context.obtainStyledAttributes(
                    textAppearanceRes,
                    intArrayOf(
                        android.R.attr.textAppearance, 2130968719, 2130968720, 2130968722, 2130968723,
                        2130968758, 2130969426, 2130969435, 2130969437, 2130969457, 2130969460, 2130969464, 2130969472,
                        2130969476, 2130969572, 2130969588, 2130969622, 2130969951, 2130970036, 2130970967, 2130971182
                    )
                )
                try {
                    // Exceptions from setting the line height are printed and ignored so inflation
                    // continues. The array is recycled in every case.
                    setLineHeight(appCompatTextAttrs.getDimensionPixelSize(18, 0))
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    appCompatTextAttrs.recycle()
                }
            }
        }
    }

    /**
     * Constructor used by XML inflation, which supplies the framework text view style as the
     * default.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, android.R.attr.textViewStyle)

    override fun performLongClick(): Boolean {
        try {
            // Any exception from long-press handling is caught, and the press is reported as not
            // handled by returning false.
            return super.performLongClick()
        } catch (unused: Exception) {
            text
            return false
        }
    }

    /**
     * Example: alpha 1.0 followed by setAlphaMax(0.5) gives alpha 0.5 at once. Raising the max
     * later does not restore the earlier value.
     */
    fun setAlphaMax(max: Float) {
        this.maxAlpha = max
        if (alpha > this.maxAlpha) {
            setAlpha(this.maxAlpha)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Called after the text is drawn, so whatever the helper draws appears on top.
        StdUIbaseDraw.draw(canvas, width, height, getTagName())
    }

    /**
     * Always LTR, whatever the locale or the stored sForceLTR flag.
     */
    override fun getLayoutDirection(): Int {
        return View.LAYOUT_DIRECTION_LTR
    }

    override fun createAccessibilityNodeInfo(): AccessibilityNodeInfo? {
        try {
            // On failure the error is logged and null is returned instead of crashing.
            return super.createAccessibilityNodeInfo()
        } catch (e: Exception) {
            val service = CJServiceManager.getService(ALogService::class.java)
            service?.e("", "createAccessibilityNodeInfo Exception : " + e.message)
            return null
        }
    }

    override fun getTextDirection(): Int {
        return View.TEXT_DIRECTION_LTR
    }

    override fun setAlpha(alpha: Float) {
        val f = this.maxAlpha
        // Example: with max 0.6, a request of 0.9 gives 0.6 and a request of 0.3 gives 0.3. With
        // max 0, every request passes through unchanged.
        if (f > 0.0f && alpha > f) {
            super.setAlpha(f)
        } else {
            super.setAlpha(alpha)
        }
    }

    /**
     * Subclasses override this to pass their own name to the draw helper.
     */
    open fun getTagName(): String {
        return "CJTextView"
    }

    fun setTextSpec(index: Int) {
        // getOrNull ignores out-of-range indices, so the text appearance stays unchanged.
        val textSpec = TextSpecManifest.getTextSpecs().getOrNull(index)
        if (textSpec != null) {
            setTextSpec(textSpec)
        }
    }

    fun setTextSpec(spec: TextSpec) {
        // Applies every attribute the style defines, so it can replace the color and size set at
        // inflation.
        TextViewCompat.setTextAppearance(this, TextSpecManifest.getTextAppearanceRes(spec.ordinal))
    }

    /**
     * Ordinals index the style array, so reordering or inserting entries would map specs to the
     * wrong styles.
     */
    enum class TextSpec {
        H0,
        H1,
        H2,
        H3,
        H4,
        P1,
        P2,
        P3,
        T1,
        T2,
        H0S,
        H1S,
        H2S,
        H3S,
        H4S,
        P1S,
        P2S,
        P3S,
        T1S,
        T2S;

        fun getTextStyle(): Int {
            return TextSpecManifest.getTextAppearanceRes(ordinal)
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        try {
            super.onVisibilityChanged(changedView, visibility)
        } catch (e: NullPointerException) {
            val service = CJServiceManager.getService(ALogService::class.java)
            service?.e("", "onVisibilityChanged: " + e.message)
        }
    }
}
