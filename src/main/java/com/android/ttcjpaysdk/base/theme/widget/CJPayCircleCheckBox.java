/*
 * Wraps a CheckBox that does not take taps itself inside a FrameLayout, and rebuilds its button
 * drawable whenever a style flag changes. The button is a StateListDrawable of two 16dp ovals that
 * updateButton builds from the current flags, so each setter shows its effect at once. The checked
 * state lives only in the inner CheckBox. isChecked, setChecked and changeCheckStatus all read or
 * write it, as can callers holding getCheckBox.
 */
package com.android.ttcjpaysdk.base.theme.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;

/**
 * The SDK's round check box: a {@link CheckBox} drawn as a filled circle when checked and, when
 * {@link #setWithCircleWhenUnchecked} is on, as a grey ring when not. {@link #setIESNewStyle} uses
 * the newer (red) checked colour instead of the classic blue. A Java class, so Kotlin callers use
 * both {@code checkBox} and {@code getCheckBox()}.
 */
public class CJPayCircleCheckBox extends FrameLayout {
    private static final int CLASSIC_COLOR = Color.parseColor("#2A90D7");
    private static final int NEW_STYLE_COLOR = Color.parseColor("#FE2C55");
    private static final int RING_COLOR = Color.parseColor("#C8CAD0");

    private final CheckBox checkBox;
    private boolean iesNewStyle;
    private boolean withCircleWhenUnchecked;

    public CJPayCircleCheckBox(Context context) {
        this(context, null);
    }

    public CJPayCircleCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CJPayCircleCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkBox = new CheckBox(context);
        // The inner box neither takes taps nor focus. The state changes only through setChecked,
        // changeCheckStatus or direct use of the exposed box.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Runs with both flags false, giving the classic colour and an invisible unchecked circle
        // until a setter changes them.
        updateButton();
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /** Turns the check on when off, and off when on. */
    public void changeCheckStatus() {
        checkBox.setChecked(!checkBox.isChecked());
    }

    public void setIESNewStyle(boolean newStyle) {
        iesNewStyle = newStyle;
        updateButton();
    }

    public void setWithCircleWhenUnchecked(boolean withCircle) {
        withCircleWhenUnchecked = withCircle;
        updateButton();
    }

    private void updateButton() {
        // 16dp in pixels: at density 3.0 the circle is 48px across.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        GradientDrawable checked = new GradientDrawable();
        checked.setShape(GradientDrawable.OVAL);
        checked.setColor(iesNewStyle ? NEW_STYLE_COLOR : CLASSIC_COLOR);
        checked.setSize(size, size);
        GradientDrawable unchecked = new GradientDrawable();
        unchecked.setShape(GradientDrawable.OVAL);
        unchecked.setColor(Color.TRANSPARENT);
        if (withCircleWhenUnchecked) {
            // The ring width scales with the size but is at least 1px: 48px gives 4px, and 8px
            // gives 1px.
            unchecked.setStroke(Math.max(1, size / 12), RING_COLOR);
        }
        unchecked.setSize(size, size);
        StateListDrawable button = new StateListDrawable();
        button.addState(new int[]{android.R.attr.state_checked}, checked);
        // The empty state set matches any state, so it must come after state_checked, because
        // StateListDrawable uses the first match.
        button.addState(new int[]{}, unchecked);
        checkBox.setButtonDrawable(button);
    }
}
