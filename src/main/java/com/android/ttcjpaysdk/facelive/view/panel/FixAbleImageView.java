/*
 * ImageView that catches any Throwable thrown while drawing or while setting a bitmap, so the
 * failure stays inside the view instead of leaving the call. On failure it notifies the optional
 * callback, logs errorMessage under the tag "FixAbleImageView" and reports the exception as
 * "image_bitmap_render_exception".
 */
package com.android.ttcjpaysdk.facelive.view.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bytedance.caijing.sdk.infra.base.event.CJReporter;
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger;
import com.bytedance.caijing.sdk.infra.utils.StringUtils;

public class FixAbleImageView extends ImageView {
    public final String errorMessage = "";
    /**
     * Optional; when null, failures are only logged and reported.
     */
    public ThrowableCallback throwableCallback;

    public FixAbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThrowableCallback(ThrowableCallback throwableCallback) {
        this.throwableCallback = throwableCallback;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // If the parent draw throws, this frame is left partly drawn or blank rather than the
        // exception escaping the draw pass.
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            if(throwableCallback != null){
                throwableCallback.onRenderException();
            }
            CJLogger.e("FixAbleImageView",StringUtils.nullToEmpty(errorMessage));
            CJReporter.INSTANCE.reportException(null,"image_bitmap_render_exception",1,e);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        try {
            // A failure here leaves the image as it was before the call, apart from whatever the
            // parent had already changed.
            super.setImageBitmap(bm);
        } catch (Throwable e) {
            if(throwableCallback != null){
                throwableCallback.onRenderException();
            }
            CJLogger.e("FixAbleImageView",StringUtils.nullToEmpty(errorMessage));
            CJReporter.INSTANCE.reportException(null,"image_bitmap_render_exception",1,e);
        }
    }

    /**
     * Notified once per caught failure, before logging and reporting.
     */
    public interface ThrowableCallback {
        void onRenderException();
    }
}
