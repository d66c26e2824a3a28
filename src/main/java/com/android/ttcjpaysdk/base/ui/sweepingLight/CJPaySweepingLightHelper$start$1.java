package com.android.ttcjpaysdk.base.ui.sweepingLight;

import com.ss.android.ugc.bytex.async.stack.broken_chain.CallbackRunnable;
import com.ss.android.ugc.bytex.async.stack.broken_chain.TransmitDelegateUtil;

/**
 * Posts the animation task again, so its width read happens on a later pass of the message queue.
 */
public final class CJPaySweepingLightHelper$start$1 implements Runnable {
    public CallbackRunnable _d_p;
    public final SweepingLightImageView view;
    public final CJPaySweepingLightHelper.Config config;

    public CJPaySweepingLightHelper$start$1(SweepingLightImageView view, CJPaySweepingLightHelper.Config config) {
        this.view = view;
        this.config = config;
    }

    @Override
    public final void run() {
        SweepingLightImageView target = this.view;
        if (target != null) {
            CJPaySweepingLightHelper$startSweepingLightAnimation$1 animationTask =
                    new CJPaySweepingLightHelper$startSweepingLightAnimation$1(target, this.config);
            target.post((Runnable) TransmitDelegateUtil.setDelegateAndReturn(animationTask, "_d_p", new CallbackRunnable(animationTask)));
        }
        // The overlay turns visible only after the animation task has been queued.
        this.view.setAlpha(1.0f);
    }
}
