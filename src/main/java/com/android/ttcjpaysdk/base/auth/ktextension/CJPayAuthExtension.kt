/*
 * Builds a rounded horizontal-gradient rectangle, converting the corner radius from dp to pixels
 * by the screen density.
 */
package com.android.ttcjpaysdk.base.auth.ktextension

import android.content.Context
import android.graphics.drawable.GradientDrawable

/** A rectangle with a left-to-right gradient from [startColor] to [endColor] and corners of [radiusDp] dp. */
fun createGradientDrawable(context: Context, startColor: Int, endColor: Int, radiusDp: Int): GradientDrawable =
    GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(startColor, endColor)).apply {
        shape = GradientDrawable.RECTANGLE
        // With radiusDp 8 on a density-3 screen, the corners are 24 pixels.
        cornerRadius = radiusDp * context.resources.displayMetrics.density
    }
