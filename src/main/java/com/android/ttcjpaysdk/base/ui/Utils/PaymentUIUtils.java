/*
 * Binds pay-method icons and label outlines onto views. Plain icons go straight to the shared
 * ImageLoader, while rounded and circular ones go through loadRounded, which tags the view with
 * its url so a slow load cannot overwrite a newer one. A disabled state shows as alpha on the
 * icon, as a mask or tip view, or as a fixed grey in place of a label's colour. Each method sets
 * both the enabled and the disabled values, so the same view can be bound again in either state.
 */
package com.android.ttcjpaysdk.base.ui.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.android.ttcjpaysdk.base.imageloader.ImageLoader;

/**
 * How the pay-method lists show a method's icon and its small labels: icons load from their URL
 * (a disabled method's icon is greyed by a mask or a tip icon), labels get a rounded outline in the
 * label's colour, or grey when the method can't be chosen.
 */
public class PaymentUIUtils {
    /**
     * Grey that replaces the label's colour, for both text and outline, whenever the method is not
     * enabled.
     */
    private static final int DISABLED_COLOR = Color.parseColor("#C8CAD0");
    /**
     * Opacity of a disabled icon; the disable mask uses the complement, 1 - 0.34 = 0.66.
     */
    private static final float DISABLED_ALPHA = 0.34f;

    /** Shows the image at {@code url} in {@code view}; nothing for an empty url. */
    public static void loadIcon(ImageView view, String url) {
        ImageLoader.getInstance().loadImage(null, url, view);
    }

    /** Like {@link #loadIcon}; {@code circle} shows the image in a circle. */
    public static void loadImage(ImageView view, String url, boolean circle) {
        if (circle) {
            // A radius of -1 asks loadRounded for a circle, because it turns any negative radius
            // into setCircular; the image is never faded on this path.
            loadRounded(view, url, -1, false);
        } else {
            loadIcon(view, url);
        }
    }

    /** The icon with {@code radiusDp} rounded corners, faded when {@code disabled}. */
    public static void loadRoundedIcon(int radiusDp, ImageView view, String url, boolean disabled) {
        // A negative radiusDp also gives a circle, the same as loadImage with circle true.
        loadRounded(view, url, radiusDp, disabled);
    }

    /** The icon, with {@code mask} (in {@code maskBackground}) over it when the method is disabled. */
    public static void loadIconWithDisableMask(ImageView icon, View mask, String url, boolean disabled, Drawable maskBackground) {
        loadIcon(icon, url);
        if (mask != null) {
            // Background, alpha and visibility are all reset when enabled, so a view bound earlier
            // as disabled loses its mask.
            mask.setBackground(disabled ? maskBackground : null);
            mask.setAlpha(disabled ? 1 - DISABLED_ALPHA : 1f);
            mask.setVisibility(disabled ? View.VISIBLE : View.GONE);
        }
    }

    /** The icon when the method is enabled; otherwise the icon faded and the tip icon shown on {@code tipBackground}. */
    public static void setIconUrl(ImageView icon, ImageView tipIcon, String url, boolean enabled, Drawable tipBackground) {
        loadIcon(icon, url);
        // Alpha goes back to 1 when enabled, so an icon faded by an earlier bind does not stay
        // faded.
        if (icon != null) {
            icon.setAlpha(enabled ? 1f : DISABLED_ALPHA);
        }
        if (tipIcon != null) {
            tipIcon.setBackground(enabled ? null : tipBackground);
            tipIcon.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }

    /** A label in {@code color} (an outline with {@code radiusDp} corners), grey when not {@code enabled}. */
    public static void updateLabelStyle(TextView label, Context context, boolean enabled, int radiusDp, int color) {
        if (label == null || context == null) {
            return;
        }
        int shown = enabled ? color : DISABLED_COLOR;
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable outline = new GradientDrawable();
        // Corner radius in px, e.g. 4 dp at density 3 is 12 px.
        outline.setCornerRadius(radiusDp * density);
        // The stroke is half a dp and at least 1 px: density 3 gives (int) 1.5 = 1 px, density 4
        // gives 2 px, and density 1.5 gives 0, which is raised to 1.
        outline.setStroke(Math.max(1, (int) (0.5f * density)), shown);
        // The transparent fill leaves only the outline drawn behind the text.
        outline.setColor(Color.TRANSPARENT);
        label.setTextColor(shown);
        label.setBackground(outline);
    }

    /** As above, with the colour as text ("#RRGGBB"); an empty or bad colour keeps the label's text colour. */
    public static void updateLabelStyle(TextView label, Context context, boolean enabled, int radiusDp, String color) {
        if (label == null) {
            return;
        }
        // The fallback is whatever colour the label shows now; when enabled, it also becomes the
        // outline colour.
        int parsed = label.getCurrentTextColor();
        if (!TextUtils.isEmpty(color)) {
            try {
                // parseColor also takes #AARRGGBB and some colour names; anything else throws, and
                // the fallback stays.
                parsed = Color.parseColor(color);
            } catch (IllegalArgumentException ignored) {
                // keeps the label's colour
            }
        }
        // The null context check happens in the int overload, which then returns without styling.
        updateLabelStyle(label, context, enabled, radiusDp, parsed);
    }

    private static void loadRounded(final ImageView view, final String url, final int radiusDp, final boolean disabled) {
        // A null view or an empty url leaves the view's image, tag and alpha as they were.
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The tag records the url this view wants now; a callback from an earlier request sees a
        // different tag and drops its bitmap.
        view.setTag(url);
        // Fading is set before the load, so it also applies to whatever image the view holds until
        // the bitmap arrives.
        view.setAlpha(disabled ? DISABLED_ALPHA : 1f);
        ImageLoader.getInstance().loadImage(url, new ImageLoader.OnImageLoaderListener() {
            @Override
            public void loadFinished(Bitmap bitmap) {
                // A null bitmap keeps the current image.
                if (bitmap == null || !url.equals(view.getTag())) {
                    return;
                }
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
                // A negative radius means a circle and 0 gives square corners; otherwise dp become
                // px, e.g. 8 dp at density 2 is 16 px.
                if (radiusDp < 0) {
                    drawable.setCircular(true);
                } else {
                    drawable.setCornerRadius(radiusDp * view.getResources().getDisplayMetrics().density);
                }
                view.setImageDrawable(drawable);
            }
        });
    }
}
