/*
 * Runs the pre-verify step as a no-argument function. It fills the shared strategy reference if it
 * is empty, and starts pre-verification only for a non-embedded strategy. It then always asks the
 * wrapper to refresh with that strategy and the same extra data.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal class StartPreVerifyAndRefreshFlow(
    private val preVerifyStrategy: Ref.ObjectRef<PreVerifyTypeStrategy?>,
    private val wrapper: CJUnifyPayHomePageWrapperV2,
    private val extraData: JSONObject,
    private val popSource: String
) : () -> Unit {

    override fun invoke() {
        // No strategy given yet: resolve one from the pre-verify manager
        if (preVerifyStrategy.element == null) {
            val createType = wrapper.preVerifyManager.getPreVerifyType(null)
            // Writing into the shared ObjectRef lets the caller see the resolved strategy, and
            // later calls skip resolution once this yields non-null.
            preVerifyStrategy.element = wrapper.preVerifyManager.getPreVerifyStrategy(createType)
        }

        val current = preVerifyStrategy.element
        current?.let {
            if (!it.isEmbedded()) {
                CJLogger.i("CJUnifyPayHomePageWrapperV2", "isCurrentTypeEmbedded false, startPreVerify")
                wrapper.preVerifyManager.startPreVerify(it.verifyType, popSource, extraData)
            }
        }
        // This runs even when no strategy could be resolved, in which case it passes null.
        wrapper.refreshPreVerifyStrategy(preVerifyStrategy.element, false, null, homepageJson = extraData)
    }
}
