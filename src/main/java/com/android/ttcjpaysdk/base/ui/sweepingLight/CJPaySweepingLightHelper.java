/*
 * Overlays a full-size image view on a SweepingLightFrameLayout and slides it across the layout
 * with a repeating translation animation, and can take such views off again. The view is added
 * invisible, then StartTask is posted to the view's queue; StartTask posts AnimationTask and makes
 * the view opaque, and AnimationTask reads the laid-out width and starts an ObjectAnimator on
 * translationX. removeSweepingLights drops every SweepingLightImageView child. Each posted task is
 * wrapped by TransmitDelegateUtil with a CallbackRunnable, which is also handed the field name
 * "_d_p" that each task declares.
 */
package com.android.ttcjpaysdk.base.ui.sweepingLight;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.ttcjpaysdk.base.utils.CJPayAnimationUtils;
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger;
import com.ss.android.ugc.bytex.async.stack.broken_chain.CallbackRunnable;
import com.ss.android.ugc.bytex.async.stack.broken_chain.TransmitDelegateUtil;

public final class CJPaySweepingLightHelper {
    public static final CJPaySweepingLightHelper instance = new CJPaySweepingLightHelper();

    /**
     * Animation settings; the only constructor fixes every field, so each call gets identical
     * values.
     */
    public static final class Config {
        public final int imageResId;
        public final long durationMs;
        public final Interpolator interpolator;
        public final int repeatCount;
        public final float startFraction;
        public final float endFraction;

        public Config() {
            this.imageResId = 1174733042;
            this.durationMs = 1000L;

            this.interpolator = CJPayAnimationUtils.getBaseAnimationInterpolator();
            // INFINITE makes the animator restart without end once started.
            this.repeatCount = ObjectAnimator.INFINITE;
            // Both fractions are multiplied by the view width: for a width of 300 the view moves
            // from -300 px to 300 px, from wholly left of its slot to wholly right.
            this.startFraction = -1.0f;
            this.endFraction = 1.0f;
        }
    }

    public static void addSweepingLight(SweepingLightFrameLayout sweepingLightFrameLayout) {
        Config config = new Config();
        SweepingLightImageView view = null;
        Context context;
        // The context is assigned inside the condition, so a view is built only when the layout
        // and its context are both non-null.
        if (sweepingLightFrameLayout != null && (context = sweepingLightFrameLayout.getContext()) != null) {
            view = new SweepingLightImageView(context);
            view.setImageResource(config.imageResId);
            view.setScaleType(ImageView.ScaleType.CENTER);
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Starts invisible; StartTask raises alpha to 1 when it runs.
            view.setAlpha(0.0f);
            sweepingLightFrameLayout.addView(view);
        } else if (sweepingLightFrameLayout != null) {
            sweepingLightFrameLayout.addView(view);
        }
        CJLogger.i("CJPaySweepingLightHelper", "添加光柱view");
        if (view != null) {
            StartTask startTask = new StartTask(view, config);
            // The start is deferred to the view's message queue so it runs after the view has been
            // added, not during this call.
            view.post((Runnable) TransmitDelegateUtil.setDelegateAndReturn(startTask, "_d_p", new CallbackRunnable(startTask)));
        }
    }

    public static void startSweepingLight(SweepingLightFrameLayout layout) {
        addSweepingLight(layout);
    }

    public static void stopSweepingLight(SweepingLightFrameLayout layout) {
        removeSweepingLights(layout);
    }

    public static void removeSweepingLights(SweepingLightFrameLayout parent) {
        if (parent == null) {
            return;
        }
        // Walks children from last to first so removing one does not shift the indices still to
        // visit; with no children i is -1 and the loop is skipped.
        int i = parent.getChildCount() - 1;
        if (-1 < i) {
            while (true) {
                View child = parent.getChildAt(i);
                if (child instanceof SweepingLightImageView) {
                    child.clearAnimation();
                    parent.removeView(child);
                    CJLogger.i("CJPaySweepingLightHelper", "移除光柱动画与view");
                }
                if (i == 0) {
                    break;
                }
                i--;
            }
        }
    }

    /**
     * First queued step: schedules AnimationTask one more queue turn later, then shows the view.
     */
    static final class StartTask implements Runnable {
        public CallbackRunnable _d_p;
        public final SweepingLightImageView view;
        public final Config config;

        StartTask(SweepingLightImageView view, Config config) {
            this.view = view;
            this.config = config;
        }

        @Override
        public final void run() {
            SweepingLightImageView target = this.view;
            if (target != null) {
                AnimationTask animationTask = new AnimationTask(target, this.config);
                target.post((Runnable) TransmitDelegateUtil.setDelegateAndReturn(animationTask, "_d_p", new CallbackRunnable(animationTask)));
            }
            this.view.setAlpha(1.0f);
        }
    }

    static final class AnimationTask implements Runnable {
        public CallbackRunnable _d_p;
        public final ImageView view;
        public final Config config;

        AnimationTask(ImageView view, Config config) {
            this.view = view;
            this.config = config;
        }

        @Override
        public final void run() {
            // Width is read when the task runs; a width of 0 makes both ends 0, so the view does
            // not move.
            int width = this.view.getWidth();
            ObjectAnimator obAnim = ObjectAnimator.ofFloat(this.view, "translationX", new float[]{((float) width) * this.config.startFraction, ((float) width) * this.config.endFraction});
            obAnim.setDuration(this.config.durationMs);
            obAnim.setInterpolator(this.config.interpolator);
            obAnim.setRepeatCount(this.config.repeatCount);
            obAnim.start();
            CJLogger.i("CJPaySweepingLightHelper", "初始化并播放光柱动画");
        }
    }
}
