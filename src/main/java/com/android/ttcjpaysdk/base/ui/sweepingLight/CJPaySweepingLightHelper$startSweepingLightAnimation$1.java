package com.android.ttcjpaysdk.base.ui.sweepingLight;

import android.animation.ObjectAnimator;
import android.widget.ImageView;

import com.bytedance.caijing.sdk.infra.base.logger.CJLogger;
import com.ss.android.ugc.bytex.async.stack.broken_chain.CallbackRunnable;

/**
 * Builds the translationX animator from the width the view has when this task runs.
 */
public final class CJPaySweepingLightHelper$startSweepingLightAnimation$1 implements Runnable {
    public CallbackRunnable _d_p;
    public final ImageView view;
    public final CJPaySweepingLightHelper.Config config;

    public CJPaySweepingLightHelper$startSweepingLightAnimation$1(ImageView view, CJPaySweepingLightHelper.Config config) {
        this.view = view;
        this.config = config;
    }

    @Override
    public final void run() {
        // If layout has not happened yet, the width is 0. Both endpoints are then 0 and the
        // overlay stays still.
        int width = this.view.getWidth();
        ImageView imageView = this.view;
        ImageView target = imageView;
        ObjectAnimator obAnim = ObjectAnimator.ofFloat(target, "translationX", new float[]{((float) width) * this.config.startFraction, ((float) width) * this.config.endFraction});
        obAnim.setDuration(this.config.durationMs);
        obAnim.setInterpolator(this.config.interpolator);
        // Each repeat restarts from the start position, because the default repeat mode is
        // RESTART.
        obAnim.setRepeatCount(this.config.repeatCount);
        obAnim.start();
        CJLogger.i("CJPaySweepingLightHelper", "初始化并播放光柱动画");
    }
}
