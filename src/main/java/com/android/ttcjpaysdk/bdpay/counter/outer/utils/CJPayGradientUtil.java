/*
 * Builds a left-to-right linear gradient rectangle from two colors with the given corner radius.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.utils;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;

public final class CJPayGradientUtil {
    public static final CJPayGradientUtil instance = new CJPayGradientUtil();

    public final GradientDrawable createGradientDrawable(int startColor, int endColor, float r) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Any exception during setup is swallowed and the drawable is returned as configured so
        // far, so the caller always gets a non-null drawable.
        try {
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            // Orientation is set only on API 16 and above; older versions keep the drawable's
            // default orientation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            }
            gradientDrawable.setColors(new int[]{startColor, endColor});
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(r);
        } catch (Exception unused) {
        }
        return gradientDrawable;
    }
}
